/*
 * Compose screen that keeps an editable client draft in remembered state and lays it out as a top
 * bar over a scrolling form. The same draft state object goes to both the save action and the form
 * items, so field edits are visible to the save step. The saving flag and a coroutine scope also
 * go to the save action.
 */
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
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail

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
    // Keyed on the id rather than the whole detail, so a new detail object with the same id keeps
    // the user's unsaved edits.
    val draft = remember(detail?.id) { mutableStateOf(ClientDraft.fromDetail(detail)) }
    // Not keyed, so this flag survives a change of edited client.
    val isSaving = remember { mutableStateOf(false) }
    // Coroutines started here are cancelled when this screen leaves composition.
    val scope = rememberCoroutineScope()


    // The title follows the draft's idName, not the detail, so it reads "Nuovo cliente" whenever
    // idName is null.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(if (draft.value.idName == null) "Nuovo cliente" else "Modifica cliente")
                },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        // Back calls onClose directly and does not save the draft.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
                    }
                },
                actions = {
                    ClientEditorSaveAction(scope, viewModel, onSaved, onClose, isSaving, draft)(this)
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
            content = { clientEditorItems(draft) }
        )
    }
}
