/*
 * Replaces the shared selected-priority state with each string it is handed, with no validation.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class PriorityFilterUpdater(
    private val selectedPriority: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        selectedPriority.value = it
    }
}
