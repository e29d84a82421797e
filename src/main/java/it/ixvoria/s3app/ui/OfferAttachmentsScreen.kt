package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientOffer
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.CoroutineScope

/**
 * The attachments of one offer. With opensDocumentAutomatically the document is opened as soon
 * as the list arrives: the attachment named by attachmentId, else the first one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OfferAttachmentsScreen(
    offer: ClientOffer,
    opensDocumentAutomatically: Boolean,
    attachmentId: String?,
    viewModel: S3ViewModel,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val attachments = remember { mutableStateOf<List<OfferAttachment>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val downloadingId = remember { mutableStateOf<String?>(null) }
    val previewDocument = remember { mutableStateOf<DownloadedAttachment?>(null) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(offer.offerId) {
        isLoading.value = true
        loadError.value = null
        runCatching { viewModel.loadOfferAttachments(offer.offerId) }
            .onSuccess { attachments.value = it }
            .onFailure { loadError.value = it.message ?: "Impossibile caricare gli allegati." }
        isLoading.value = false
        if (opensDocumentAutomatically) {
            val document = attachments.value.firstOrNull { it.attachmentId == attachmentId } ?: attachments.value.firstOrNull()
            document?.let { OfferAttachmentOpenClick(it, scope, downloadingId, previewDocument, viewModel, context)() }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Allegati offerta") },
                navigationIcon = { OfferAttachmentsCloseButton(onClose) },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = OfferAttachmentsLazyListContent(
                offer, isLoading, loadError, attachments, scope, downloadingId, previewDocument, viewModel, context,
            ),
        )
    }

    AttachmentPreviewHost(previewDocument, viewModel, context)
}

/**
 * The list body: a loading row, the error, an empty text or one row per attachment.
 */
@Composable
internal fun OfferAttachmentsList(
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
        when {
            isLoading.value -> CircularProgressIndicator()
            loadError.value != null -> ErrorCard(loadError.value ?: "Errore")
            attachments.value.isEmpty() -> EmptyState("Nessun allegato per questa offerta.")
            else -> attachments.value.forEach { attachment ->
                OfferAttachmentRow(
                    attachment = attachment,
                    downloadingId = downloadingId,
                    onOpen = OfferAttachmentOpenClick(attachment, scope, downloadingId, previewDocument, viewModel, context),
                )
            }
        }
    }
}

/**
 * One attachment: subject, type and date, note, and "Apri documento" (preview in the app when
 * the type allows it, else the app that views it).
 */
@Composable
internal fun OfferAttachmentRow(attachment: OfferAttachment, downloadingId: MutableState<String?>, onOpen: () -> Unit) {
    CardItem {
        Text(attachment.displaySubject, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold))
        Text(
            listOf(attachment.displayTypeLabel, formatDisplayDate(attachment.attachmentDate)).filter { it.isNotBlank() }.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (attachment.displayNote.isNotBlank()) Text(attachment.displayNote, style = MaterialTheme.typography.bodySmall)
        FilledTonalButton(onClick = onOpen) { OfferAttachmentOpenButtonContent(attachment, downloadingId) }
    }
}

/**
 * The in-app preview of a downloaded attachment, with "Condividi" and "Apri con…"; closing it
 * clears the document.
 */
@Composable
internal fun AttachmentPreviewHost(previewDocument: MutableState<DownloadedAttachment?>, viewModel: S3ViewModel, context: Context) {
    previewDocument.value?.let { attachment ->
        AttachmentPreviewDialog(
            document = attachment,
            onDismiss = { previewDocument.value = null },
            onShare = {
                runCatching { shareDocument(context, attachment) }
                    .onFailure { viewModel.showError(it.message ?: "Impossibile condividere l'allegato.") }
            },
            onOpen = {
                runCatching { openDocument(context, attachment) }
                    .onFailure { viewModel.showError(it.message ?: "Impossibile aprire l'allegato.") }
            },
        )
    }
}
