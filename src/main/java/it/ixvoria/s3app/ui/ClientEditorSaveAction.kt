/*
 * Draws the client editor's save button and runs the save in a coroutine. The button reads the
 * shared isSaving and draft states to decide whether it is enabled and what it shows. Its onClick
 * is a SaveClick, which sets isSaving around viewModel.saveClient. While the save runs, the button
 * shows a spinner and stays disabled.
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

internal class ClientEditorSaveAction(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val onSaved: () -> Unit,
    private val onClose: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val draft: MutableState<ClientDraft>,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // A new SaveClick is built on each recomposition. It reads draft.value only once the
        // coroutine runs, so the save sends the draft as it is at that moment.
        TextButton(
            onClick = SaveClick(scope, viewModel, onSaved, onClose, isSaving, draft),
            enabled = !isSaving.value && draft.value.ragSoc.isNotBlank(),
        ) {
            if (isSaving.value) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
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

/**
 * The save of the client editor: a null idName creates the client, any other updates it.
 */
private class SaveClick(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val onSaved: () -> Unit,
    private val onClose: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val draft: MutableState<ClientDraft>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // isSaving is set inside the launched block, so the button turns disabled once that
            // block starts.
            isSaving.value = true
            try {
                viewModel.saveClient(
                    draft.value.idName,
                    draft.value.payload
                )
                // onSaved runs before onClose, and neither runs if saveClient throws.
                onSaved()
                onClose()
            } catch (e: Exception) {
                // Any Exception is shown through showError. When the exception has a null message,
                // the fixed fallback text is shown instead.
                viewModel.showError(e.message ?: "Impossibile salvare il cliente.")
            } finally {
                // The finally block resets isSaving after both success and failure, so the button
                // is enabled again.
                isSaving.value = false
            }
        }
    }
}
