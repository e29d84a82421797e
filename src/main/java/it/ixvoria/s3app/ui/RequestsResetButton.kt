/*
 * Shows a Reset text button whose click runs a RequestsResetAction over the same six states it was
 * given. Pressing it therefore writes the reset values straight into the caller's search and
 * filter state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class RequestsResetButton(
    private val searchText: MutableState<String>,
    private val requestMode: MutableState<String>,
    private val selectedOwner: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val selectedCreator: MutableState<String>,
    private val selectedGroup: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The six states are the remember keys, so the action is rebuilt only when a different
        // state object is passed in, not when a value inside one changes.
        val onClick = remember(searchText, requestMode, selectedOwner, selectedType, selectedCreator, selectedGroup) {
            RequestsResetAction(searchText, requestMode, selectedOwner, selectedType, selectedCreator, selectedGroup)
        }
        TextButton(onClick = onClick) { Text("Reset") }
    }
}
