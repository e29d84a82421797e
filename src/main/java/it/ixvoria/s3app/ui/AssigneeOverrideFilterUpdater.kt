package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.TicketFilterOption

private class AssigneeOverrideFilterUpdater(
    private val selectedAssigneeOverride: MutableState<String>
) : (TicketFilterOption) -> Unit {
    override fun invoke(it: TicketFilterOption) {
        // Overwrites the assignee override with the option's code, stored exactly as given.
        selectedAssigneeOverride.value = it.code
    }
}
