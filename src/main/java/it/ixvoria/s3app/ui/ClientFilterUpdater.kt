package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.TicketFilterOption

private class ClientFilterUpdater(
    private val selectedClient: MutableState<String>
) : (TicketFilterOption) -> Unit {
    override fun invoke(it: TicketFilterOption) {
        // Selected option's code replaces the previous client selection with no checks.
        selectedClient.value = it.code
    }
}
