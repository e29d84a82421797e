/*
 * Serves as the click callback of an attachment's open button. It marks the attachment as
 * downloading, then starts a coroutine that fetches it and either previews it in the app or opens
 * it externally.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OfferAttachmentOpenClick(
    private val attachment: OfferAttachment,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val viewModel: S3ViewModel,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        openAttachment()
    }

    private fun openAttachment() {
        // Ignore taps while a download or a preview is already in progress.
        if (downloadingId.value != null || previewDocument.value != null) return
        // Set before launching, so a second tap that arrives before the coroutine runs is already
        // rejected by the guard above. downloadAttachmentForPreview resets it to null.
        downloadingId.value = attachment.attachmentId
        scope.launch {
            downloadAttachmentForPreview(viewModel, attachment, context, { previewDocument.value = it }, { downloadingId.value = it })
        }
    }
}
