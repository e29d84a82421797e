/*
 * Replaces the shared selected-status state with each string it is handed, with no validation.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class StatusFilterUpdater(
    private val selectedStatus: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        selectedStatus.value = it
    }
}
