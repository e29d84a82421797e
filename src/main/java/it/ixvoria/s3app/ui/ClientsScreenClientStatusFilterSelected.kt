/*
 * Adapts a filter-option selection to the client-status state: each chosen option's code goes,
 * with the held state, to setSelectedClientStatus.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

private class ClientsScreenClientStatusFilterSelected(
    private val selectedClientStatus: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(option: TicketFilterOption) {
        setSelectedClientStatus(selectedClientStatus, option.code)
    }
}
