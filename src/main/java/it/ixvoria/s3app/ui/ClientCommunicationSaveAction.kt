/*
 * Saves the current draft in a coroutine, closes the editor on success and reports failures
 * through the view model, with a shared saving flag set for the whole run.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClientCommunicationSaveAction(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val onClose: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val draft: MutableState<ClientCommunicationDraft>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            isSaving.value = true
            try {
                // The id may be null here, as it is for a new draft.
                viewModel.saveClientCommunication(draft.value.id, draft.value.payload())
                onClose()
            } catch (error: Exception) {
                // If the exception has no message, a fixed Italian fallback is shown instead.
                viewModel.showError(error.message ?: "Impossibile salvare la comunicazione.")
            } finally {
                // Runs after success and failure alike, so the saving flag is cleared in both
                // cases.
                isSaving.value = false
            }
        }
    }
}
