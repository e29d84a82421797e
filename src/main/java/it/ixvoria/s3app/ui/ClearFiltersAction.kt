package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

/**
 * Resets every filter except the year, which keeps its selection.
 */
internal class ClearFiltersAction(
    private val selectedStatus: MutableState<String>,
    private val selectedStatusScope: MutableState<String>,
    private val selectedPriority: MutableState<String>,
    private val selectedArea: MutableState<String>,
    private val selectedClient: MutableState<String>,
    private val selectedAssigneeOverride: MutableState<String?>,
    private val searchText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        setSelectedStatus(selectedStatus, "")
        // Scope goes back to "open", not "all", so the Aperti chip stays selected.
        setSelectedStatusScope(selectedStatusScope, "open")
        setSelectedPriority(selectedPriority, "")
        setSelectedArea(selectedArea, "")
        setSelectedClient(selectedClient, "")
        // Null drops the override rather than setting it to "".
        setSelectedAssigneeOverride(selectedAssigneeOverride, null)
        setSearchText(searchText, "")
    }
}
