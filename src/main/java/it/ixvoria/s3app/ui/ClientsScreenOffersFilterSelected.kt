/*
 * Adapts a filter-option selection to the offers-filter state: each chosen option's code goes,
 * with the held state, to setSelectedOffersFilter.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

private class ClientsScreenOffersFilterSelected(
    private val selectedOffersFilter: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(option: TicketFilterOption) {
        setSelectedOffersFilter(selectedOffersFilter, option.code)
    }
}
