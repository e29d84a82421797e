/*
 * Shows one ticket's attachments in a full-screen Scaffold. TicketAttachmentsScreen owns all the
 * state (the list, the loading flag, the error, the id being fetched and the document to preview),
 * loads the list again whenever the ticket id changes, and passes these holders to
 * TicketAttachmentsLazyColumnContent as the list's content. The body item shows one of four views,
 * and each card's button gets a TicketAttachmentOpenAction built from the same holders, so an open
 * started there writes into downloadingId and previewDocument. AttachmentPreviewHost is given the
 * same previewDocument holder outside the Scaffold.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import it.ixvoria.s3app.data.Ticket
import kotlinx.coroutines.CoroutineScope

/**
 * The overlay AppOverlay.TicketAttachments: the ticket's attachments, each with "Apri documento";
 * a file that can be previewed opens in AttachmentPreviewDialog, any other in another app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TicketAttachmentsScreen(ticket: Ticket, viewModel: S3ViewModel, onClose: () -> Unit) {
    // The context is read here because LocalContext is only available during composition, while
    // the open actions run later, outside it.
    val context = LocalContext.current
    // Stays empty until a load succeeds; after a failed load the old list is kept, but the body
    // shows the error instead.
    val attachments = remember { mutableStateOf<List<OfferAttachment>>(emptyList()) }
    // Starts as true, so the first frame shows the progress row and not the empty message before
    // the effect has run.
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Passed to every card's open action and button content, so all cards share one in-progress
    // id.
    val downloadingId = remember { mutableStateOf<String?>(null) }
    // Set by the open actions and read by AttachmentPreviewHost.
    val previewDocument = remember { mutableStateOf<DownloadedAttachment?>(null) }
    // Coroutines started from the buttons run in this scope and are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // Keyed on ticket.id: the load runs when the screen appears and again when the id changes, and
    // a new key cancels a load still running.
    LaunchedEffect(ticket.id) {
        isLoading.value = true
        // A stale error is cleared first, so a reload does not keep showing the last failure.
        loadError.value = null
        // Any exception from loadTicketAttachments becomes the error text, with a fixed message
        // used when the exception carries none.
        runCatching { viewModel.loadTicketAttachments(ticket.id) }
            .onSuccess { attachments.value = it }
            .onFailure { loadError.value = it.message ?: "Impossibile caricare gli allegati." }
        // Cleared after either outcome, so the body moves from the progress row to the error,
        // empty or list view.
        isLoading.value = false
    }

    // The padding the Scaffold supplies is applied to the list, so its first item starts below the
    // TopAppBar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Allegati") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        // Only calls onClose; what closing means is up to the caller.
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
            content = TicketAttachmentsLazyColumnContent(
                ticket, isLoading, loadError, attachments, scope, downloadingId, previewDocument, viewModel, context,
            ),
        )
    }

    // Gets the previewDocument holder the open actions write into, along with the viewModel and
    // the context.
    AttachmentPreviewHost(previewDocument, viewModel, context)
}

/**
 * Three stacked lines: the ticket id after "#", the subject and the client.
 */
@Composable
internal fun LazyItemScope.TicketAttachmentsHeaderItem(ticket: Ticket) {
    Column {
        Text("Ticket #${ticket.id}", style = MaterialTheme.typography.titleLarge)
        Text(ticket.subject, style = MaterialTheme.typography.bodyMedium)
        Text(ticket.client, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * The views are tested in order: progress while loading, then the error, then the empty message,
 * then one card per attachment, so an error hides any list left from an earlier load.
 */
@Composable
internal fun LazyItemScope.TicketAttachmentsBodyItem(
    isLoading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    attachments: MutableState<List<OfferAttachment>>,
    scope: CoroutineScope,
    downloadingId: MutableState<String?>,
    previewDocument: MutableState<DownloadedAttachment?>,
    viewModel: S3ViewModel,
    context: Context,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (isLoading.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Caricamento allegati...", style = MaterialTheme.typography.bodySmall)
            }
        } else if (loadError.value != null) {
            // The fallback only satisfies the type; this branch is reached only after
            // loadError.value was found non-null.
            ErrorCard(loadError.value ?: "Errore")
        } else if (attachments.value.isEmpty()) {
            EmptyState("Nessun allegato per questo ticket.")
        } else {
            // All cards are emitted inside this one lazy item, so they are composed together
            // rather than one by one as the list scrolls.
            attachments.value.forEach { attachment ->
                CardItem {
                    Text(attachment.displaySubject, style = MaterialTheme.typography.titleMedium)
                    // The second line joins the type label and the date from formatDisplayDate
                    // with a middle dot.
                    Text(
                        "${attachment.displayTypeLabel} · ${formatDisplayDate(attachment.attachmentDate)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The note line is left out when the note is empty or only whitespace.
                    if (attachment.displayNote.isNotBlank()) Text(attachment.displayNote, style = MaterialTheme.typography.bodyMedium)
                    // Each card gets its own TicketAttachmentOpenAction, built from that
                    // attachment and the shared holders and used directly as the onClick.
                    OutlinedButton(
                        onClick = TicketAttachmentOpenAction(attachment, scope, downloadingId, previewDocument, viewModel, context),
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    ) {
                        // TicketAttachmentButtonContent receives the attachment and downloadingId,
                        // and with(...) { invoke() } runs it inside the button's content.
                        with(TicketAttachmentButtonContent(attachment, downloadingId)) { invoke() }
                    }
                }
            }
        }
    }
}
