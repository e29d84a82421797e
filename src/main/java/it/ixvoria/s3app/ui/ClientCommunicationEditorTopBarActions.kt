/*
 * Renders the editor's save control as a text button in the top bar row. A click runs a
 * ClientCommunicationSaveAction built from the shared scope, view model, close callback and the
 * isSaving and draft states, and the button content reads isSaving.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ClientCommunicationEditorTopBarActions(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val onClose: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val draft: MutableState<ClientCommunicationDraft>,
    private val isLoadingOptions: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Enabled only when no save and no option loading is in progress and the draft reports
        // itself valid.
        TextButton(
            onClick = ClientCommunicationSaveAction(
                scope = scope,
                viewModel = viewModel,
                onClose = onClose,
                isSaving = isSaving,
                draft = draft
            ),
            enabled = !isSaving.value && !isLoadingOptions.value && draft.value.isValid,
            content = { ClientCommunicationSaveButtonContent(isSaving = isSaving)(this) }
        )
    }
}
