/*
 * Resets each filter held in the passed-in Compose states when invoked; as a function type, an
 * instance can be passed directly as a click callback.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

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
        selectedStatus.value = ""
        // The scope goes back to "open", the value that highlights the "Aperti" chip, rather than
        // to empty.
        selectedStatusScope.value = "open"
        selectedPriority.value = ""
        selectedArea.value = ""
        selectedClient.value = ""
        selectedAssigneeOverride.value = null
        searchText.value = ""
    }
}
