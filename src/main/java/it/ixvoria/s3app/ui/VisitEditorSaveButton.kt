/*
 * Draws the visit editor's save button inside a RowScope and runs the save in the given coroutine
 * scope. Two MutableState holders are shared with the editor: the draft supplies the id, the
 * payload and whether it is valid, and the saving flag drives both the enabled state and the
 * button's content. A tap sets the flag and calls S3ViewModel.saveVisit. It closes the editor on
 * success, reports the message through showError on failure, and clears the flag in finally
 * whichever way the call ends.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Save button for the visit editor. It is disabled while a save is running or while the draft is
 * not valid.
 */
internal class VisitEditorSaveButton(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val onClose: () -> Unit,
    private val isSavingState: MutableState<Boolean>,
    private val draftState: MutableState<VisitDraft>
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Enabled is read from state on each recomposition, so setting isSavingState inside the
        // coroutine disables the button until the finally block clears the flag.
        TextButton(
            onClick = {
                scope.launch {
                    // Set before the call so the button is disabled and shows progress, which
                    // blocks a second tap.
                    isSavingState.value = true
                    try {
                        // A null id is passed for a new visit. onClose runs only if saveVisit
                        // returns without throwing.
                        viewModel.saveVisit(draftState.value.id, draftState.value.payload)
                        onClose()
                    } catch (error: Exception) {
                        // On failure the editor stays open and the draft is kept. The fixed text
                        // is used when the exception has no message.
                        viewModel.showError(error.message ?: "Impossibile salvare la visita.")
                    } finally {
                        // Resets the flag after both success and failure.
                        isSavingState.value = false
                    }
                }
            },
            enabled = !isSavingState.value && draftState.value.isValid
        ) {
            // The content switches on the same flag: a 16 dp spinner with the saving label while a
            // save runs, and the save icon with its label otherwise.
            if (isSavingState.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(8.dp))
                Text("Salvataggio...")
            } else {
                Icon(Icons.Filled.Save, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("Salva")
            }
        }
    }
}
