/*
 * Handles a tap on an attachment. It records the attachment id in the shared downloadingId state,
 * then downloads the file in a coroutine through the view model. Depending on
 * canPreviewInternally, the file is either stored for an in-app preview or passed to openDocument.
 * The finally block clears downloadingId whatever the outcome.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TicketAttachmentOpenAction(
    private val attachment: OfferAttachment,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val viewModel: S3ViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // Ignore taps while a download is running or a preview is open.
        if (downloadingId.value != null || previewDocument.value != null) return
        // The id is set before launching, so a second tap that arrives before the coroutine runs
        // is already rejected by the guard above.
        downloadingId.value = attachment.attachmentId
        scope.launch {
            try {
                val downloaded = viewModel.downloadAttachment(attachment)
                if (canPreviewInternally(downloaded)) {
                    // A non-null previewDocument also blocks further taps through the guard.
                    previewDocument.value = downloaded
                } else {
                    openDocument(context, downloaded)
                }
            } catch (error: Exception) {
                // Every exception ends up here, and a null message falls back to a fixed Italian
                // text.
                viewModel.showError(error.message ?: "Impossibile aprire l'allegato.")
            } finally {
                downloadingId.value = null
            }
        }
    }
}
