package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.TicketFilterOption

private class PriorityFilterUpdater(
    private val selectedPriority: MutableState<String>
) : (TicketFilterOption) -> Unit {
    override fun invoke(it: TicketFilterOption) {
        // Copies the option's code unchanged; no validation happens before storing it.
        selectedPriority.value = it.code
    }
}
