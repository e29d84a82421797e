/*
 * Shows every attachment from a client's offers. The list is loaded once for each client id and
 * can be in one of four states: loading, error, empty or list. Four pieces of remembered state
 * link the parts. The load effect fills the attachment list, the loading flag and the error
 * message, and the list reads them. Each row gets a shared downloading id and an open handler that
 * can write the preview document. The preview host below the scaffold reads that preview document.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.launch

/**
 * Needs the client's id before it can load. It reports leaving the screen only through onClose.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientAttachmentsScreen(
    client: ClientDetail,
    viewModel: S3ViewModel,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // These values live inside remember, so they last across recompositions but are reset when the
    // screen leaves composition.
    val attachments = remember { mutableStateOf<List<OfferAttachment>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // One id for the whole list, so rows can tell which attachment is downloading right now.
    val downloadingId = remember { mutableStateOf<String?>(null) }
    val previewDocument = remember { mutableStateOf<DownloadedAttachment?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on client.id, so the effect runs again whenever a different client is passed in.
    // Clearing the error first stops an old failure from showing during the new load.
    LaunchedEffect(client.id) {
        isLoading.value = true
        loadError.value = null
        runCatching { viewModel.loadClientAttachments(client.id) }
            .onSuccess { attachments.value = it }
            .onFailure { loadError.value = it.message ?: "Impossibile caricare gli allegati." }
        // Runs after either the success or the failure branch, so the spinner always stops once
        // the load call returns.
        isLoading.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Allegati") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The header comes first in every state, so the client's name stays visible while the
            // list is loading or has failed.
            item { ClientAttachmentsHeaderContent(client)(this) }

            // The branches are checked in order, and exactly one status item appears. Loading wins
            // over error, and error wins over empty.
            if (isLoading.value) {
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.width(8.dp))
                        Text("Caricamento allegati...", style = MaterialTheme.typography.bodySmall)
                    }
                }
            } else if (loadError.value != null) {
                item {
                    // The value was just checked for null, but it is state that can change, so it
                    // is read again with a fallback.
                    ErrorCard(loadError.value ?: "Errore")
                }
            } else if (attachments.value.isEmpty()) {
                item {
                    Text("Nessun allegato trovato per questo cliente.", style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // Each row gets its own open handler, which captures the coroutine scope, the
                // shared downloading and preview state, and the context.
                items(attachments.value) { attachment ->
                    OfferAttachmentRow(
                        attachment = attachment,
                        downloadingId = downloadingId,
                        onOpen = OfferAttachmentOpenClick(attachment, scope, downloadingId, previewDocument, viewModel, context),
                    )
                }
            }
        }
    }

    // The preview host sits outside the scaffold, so it can show the downloaded document on top of
    // the whole screen.
    AttachmentPreviewHost(previewDocument, viewModel, context)
}

/** The client's name and code above its attachments. */
internal class ClientAttachmentsHeaderContent(private val client: ClientDetail) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column {
            Text(client.businessName, style = MaterialTheme.typography.titleLarge)
            // Blank codes are hidden, and the null check lets client.code be passed on as a
            // non-null string.
            if (!client.code.isNullOrBlank()) {
                Text(client.code, style = MaterialTheme.typography.labelMedium)
            }
            Spacer(Modifier.height(8.dp))
            Text("Tutti gli allegati presenti nei preventivi del cliente.", style = MaterialTheme.typography.bodyMedium)
        }
    }
}
