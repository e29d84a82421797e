package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.TicketFilterOption

private class AreaFilterUpdater(
    private val selectedArea: MutableState<String>
) : (TicketFilterOption) -> Unit {
    override fun invoke(it: TicketFilterOption) {
        // Copies the code as-is, so an unknown code is stored unchanged.
        selectedArea.value = it.code
    }
}
