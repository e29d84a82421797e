/*
 * Save button for the request editor. A click launches a coroutine that raises the shared isSaving
 * flag, sends the draft's id and payload to the view model, and then either closes the editor or
 * reports the error. The same flag decides both the enabled state and the content, so a spinner
 * with "Salvataggio..." replaces the icon and "Salva" while a save runs. The button is enabled
 * only when the draft is valid and no save is in progress.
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

internal class RequestEditorSaveButton(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val onClose: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val draft: MutableState<RequestDraft>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        TextButton(
            onClick = {
                // Saves the draft, then closes the editor; failures are reported through the view model.
                scope.launch {
                    // This is set before the suspending call so that recomposition disables the
                    // button, which blocks a second concurrent save.
                    isSaving.value = true
                    try {
                        viewModel.saveRequest(
                            draft.value.id,
                            draft.value.payload,
                        )
                        // Reached only if saveRequest returns without throwing, so a failed save
                        // leaves the editor open.
                        onClose()
                    } catch (error: Exception) {
                        // Uses a fixed Italian message when the exception carries no message of
                        // its own.
                        viewModel.showError(error.message ?: "Impossibile salvare il task.")
                    } finally {
                        // Runs after success and after failure, which re-enables the button.
                        isSaving.value = false
                    }
                }
            },
            enabled = !isSaving.value && draft.value.isValid,
        ) {
            if (isSaving.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    strokeWidth = 2.dp,
                )
                Spacer(
                    modifier = Modifier.width(8.dp),
                )
                Text(
                    text = "Salvataggio...",
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.Save,
                    contentDescription = null,
                )
                Spacer(
                    modifier = Modifier.width(6.dp),
                )
                Text(
                    text = "Salva",
                )
            }
        }
    }
}
