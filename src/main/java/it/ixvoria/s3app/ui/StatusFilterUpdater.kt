package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.TicketFilterOption

private class StatusFilterUpdater(
    private val selectedStatus: MutableState<String>
) : (TicketFilterOption) -> Unit {
    override fun invoke(it: TicketFilterOption) {
        // Stores the option's code string directly, unlike the year filter's parsing.
        selectedStatus.value = it.code
    }
}
