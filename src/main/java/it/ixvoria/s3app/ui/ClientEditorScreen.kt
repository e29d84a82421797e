package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail
import kotlinx.coroutines.launch

/**
 * Editor screen for creating a new client or modifying an existing one.
 * The draft is reset whenever the edited client's id changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientEditorScreen(
    detail: ClientDetail?,
    viewModel: S3ViewModel,
    onClose: () -> Unit,
    onSaved: () -> Unit,
) {
    // Keyed on the id only, so the draft is rebuilt when a different client (or none) is opened,
    // while recompositions with the same id keep unsaved edits.
    val draft = remember(detail?.id) { mutableStateOf(ClientDraft.fromDetail(detail)) }
    val isSaving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()


    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(if (draft.value.idName == null) "Nuovo cliente" else "Modifica cliente")
                },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
                    }
                },
                actions = {
                    TextButton(
                        onClick = {
                            scope.launch {
                                // Set before the suspending save so the Salva button is disabled
                                // for its whole duration, blocking duplicate submissions.
                                isSaving.value = true
                                try {
                                    // A null idName is the same condition the title uses to show
                                    // "Nuovo cliente".
                                    viewModel.saveClient(
                                        draft.value.idName,
                                        draft.value.payload
                                    )
                                    // Reached only when saveClient returns without throwing;
                                    // onSaved runs before the editor closes.
                                    onSaved()
                                    onClose()
                                } catch (e: Exception) {
                                    // Falls back to a fixed message when the exception carries
                                    // none.
                                    viewModel.showError(e.message ?: "Impossibile salvare il cliente.")
                                } finally {
                                    // In finally so the button is re-enabled after a failure as
                                    // well as a success.
                                    isSaving.value = false
                                }
                            }
                        },
                        enabled = !isSaving.value,
                    ) {
                        Text("Salva")
                    }
                }
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = ClientEditorFields(draft = draft)
        )
    }
}
