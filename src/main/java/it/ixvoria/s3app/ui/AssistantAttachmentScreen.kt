/*
 * Shows one assistant attachment: it downloads the file through the view model when the screen
 * opens, then either previews it in a dialog or hands it to an external app. Four state values are
 * keyed on the attachment id, source and record id, so a new target resets them and reruns the
 * download effect. The Scaffold body chooses between a spinner, an error message with Open and
 * Share buttons, or an "opened externally" summary. The preview dialog is drawn on top whenever
 * the downloaded document can be previewed internally.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.AssistantAttachmentTarget
import it.ixvoria.s3app.data.DownloadedAttachment

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantAttachmentScreen(
    target: AssistantAttachmentTarget,
    viewModel: S3ViewModel,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // These remember keys match the LaunchedEffect keys. If they differed, state from the previous
    // attachment could survive into a new download, or be wiped while the old one is still shown.
    var isLoading by remember(target.attachmentId, target.source, target.recordId) { mutableStateOf(true) }
    var loadError by remember(target.attachmentId, target.source, target.recordId) { mutableStateOf<String?>(null) }
    var document by remember(target.attachmentId, target.source, target.recordId) { mutableStateOf<DownloadedAttachment?>(null) }
    var openedExternally by remember(target.attachmentId, target.source, target.recordId) { mutableStateOf(false) }

    // The flags are reset before each download so that a rerun starts from the loading view. The
    // document is not reset here, because the keyed remember already starts it at null for a new
    // target.
    LaunchedEffect(target.attachmentId, target.source, target.recordId) {
        isLoading = true
        loadError = null
        openedExternally = false
        try {
            val downloaded = viewModel.downloadAssistantAttachment(target)
            document = downloaded
            // A previewable document leaves openedExternally false, so after loading the body
            // shows nothing and the dialog at the end of the function takes over. Any other
            // document is launched right away.
            if (canPreviewInternally(downloaded)) {
                openedExternally = false
            } else {
                // If opening throws, openedExternally stays false but the document is already
                // stored. The error branch can then still offer Open and Share for the downloaded
                // file.
                openDocument(context, downloaded)
                openedExternally = true
            }
        } catch (exception: Exception) {
            // A failure with no message falls back to a fixed Italian text, so loadError is never
            // null after a failure.
            loadError = exception.message ?: "Impossibile aprire l’allegato."
        } finally {
            // Running in finally clears the spinner on success and on failure alike.
            isLoading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Default.Close, contentDescription = "Chiudi")
                    }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Branch order matters. An Open or Share failure in the external view sets loadError,
            // which replaces that view with the error branch while the document is kept.
            when {
                isLoading -> {
                    CircularProgressIndicator()
                    // A blank file name falls back to a generic noun, so the sentence never reads
                    // with an empty gap.
                    Text("Sto aprendo ${target.fileName.ifBlank { "l’allegato" }}…")
                }

                loadError != null -> {
                    Text(
                        text = loadError.orEmpty(),
                        color = MaterialTheme.colorScheme.error
                    )
                    // When the download itself failed, document is still null, so only the message
                    // shows and no buttons appear.
                    document?.let { downloaded ->
                        Button(onClick = {
                            runCatching { openDocument(context, downloaded) }
                                .onFailure { loadError = it.message ?: "Nessuna app compatibile disponibile." }
                        }) {
                            Text("Apri")
                        }
                        Button(onClick = {
                            runCatching { shareDocument(context, downloaded) }
                                .onFailure { loadError = it.message ?: "Impossibile condividere l’allegato." }
                        }) {
                            Text("Condividi")
                        }
                    }
                }

                // When not loading, without an error and not opened externally, no branch matches
                // and the body stays empty while the preview dialog covers it.
                openedExternally -> {
                    Text(
                        text = target.displayTitle,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = target.displayContext,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Text("Ho aperto il file con un’app compatibile. Puoi tornare qui per riaprirlo o condividerlo.")
                    document?.let { downloaded ->
                        Button(
                            onClick = {
                                runCatching { openDocument(context, downloaded) }
                                    .onFailure { loadError = it.message ?: "Nessuna app compatibile disponibile." }
                            },
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp)
                        ) {
                            Text("Apri nuovamente")
                        }
                        Button(
                            onClick = {
                                runCatching { shareDocument(context, downloaded) }
                                    .onFailure { loadError = it.message ?: "Impossibile condividere l’allegato." }
                            },
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp)
                        ) {
                            Text("Condividi")
                        }
                    }
                }
            }
        }
    }

    // The dialog depends only on the document, not on loadError. A failed share or open inside it
    // switches the body behind to the error branch, but the dialog stays open until dismissed,
    // which calls onClose.
    document?.takeIf(::canPreviewInternally)?.let { loadedDocument ->
        AttachmentPreviewDialog(
            document = loadedDocument,
            onDismiss = onClose,
            onShare = {
                runCatching { shareDocument(context, loadedDocument) }
                    .onFailure { loadError = it.message ?: "Impossibile condividere l’allegato." }
            },
            onOpen = {
                runCatching { openDocument(context, loadedDocument) }
                    .onFailure { loadError = it.message ?: "Nessuna app compatibile disponibile." }
            }
        )
    }
}
