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

/**
 * Save button for the client editor. isSaving and draft are shared state, so the button and its
 * label follow changes made elsewhere.
 */
private class ClientEditorSaveAction(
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
        TextButton(
            onClick = SaveClick(scope, viewModel, onSaved, onClose, isSaving, draft),
            enabled = !isSaving.value && draft.value.ragSoc.isNotBlank(),
        ) {
            if (isSaving.value) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Salvataggio...")
            } else {
                // contentDescription is null because the "Salva" text beside the icon already
                // names the action.
                Icon(Icons.Filled.Save, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text("Salva")
            }
        }
    }
}
