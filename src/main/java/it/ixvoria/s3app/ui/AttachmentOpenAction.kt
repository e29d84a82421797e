/*
 * Acts as a click handler that downloads an attachment, then shows it in an in-app preview or
 * passes it to openDocument. The downloading id and preview state are shared with the composables.
 * Setting the id before launching drives the spinner and blocks further taps until the finally
 * block clears it.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment

internal class AttachmentOpenAction(
    private val attachment: OfferAttachment,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val viewModel: S3ViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Ignore taps while another download is running or a preview is open
        if (downloadingId.value != null || previewDocument.value != null) return
        downloadingId.value = attachment.attachmentId
        scope.launch {
            try {
                val document = viewModel.downloadAttachment(attachment)
                // A document that canPreviewInternally accepts is stored in previewDocument for
                // the screen to show; any other is handed to openDocument with the context.
                if (canPreviewInternally(document)) previewDocument.value = document else openDocument(context, document)
            } catch (exception: Exception) {
                viewModel.showError(exception.message ?: "Impossibile aprire l'allegato.")
            } finally {
                // This runs in finally, so a failed download cannot leave the buttons locked.
                downloadingId.value = null
            }
        }
    }
}
