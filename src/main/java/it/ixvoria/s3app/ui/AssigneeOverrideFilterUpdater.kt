/*
 * Copies each string it receives into a nullable selected-assignee-override state, replacing the
 * previous value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class AssigneeOverrideFilterUpdater(
    private val selectedAssigneeOverride: MutableState<String?>
) : (String) -> Unit {
    /**
     * The parameter is non-null, so this method cannot reset the state to null.
     */
    override fun invoke(it: String) {
        selectedAssigneeOverride.value = it
    }
}
