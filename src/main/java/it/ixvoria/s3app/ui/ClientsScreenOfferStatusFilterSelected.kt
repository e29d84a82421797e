/*
 * Adapts a filter-option selection to the offer-status state: each chosen option's code goes, with
 * the held state, to setSelectedOfferStatus.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

private class ClientsScreenOfferStatusFilterSelected(
    private val selectedOfferStatus: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(option: TicketFilterOption) {
        setSelectedOfferStatus(selectedOfferStatus, option.code)
    }
}
