/*
 * Handles a tap on an attachment. The tap is ignored while any download is running or a preview is
 * open. Otherwise it marks this attachment as downloading and launches DownloadAttachmentAction in
 * the given scope, which clears the marker when it ends.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class DownloadClickAction(
    private val attachment: OfferAttachment,
    private val scope: CoroutineScope, private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>, private val viewModel: S3ViewModel, private val context: Context) {
    fun invoke() {
        if (downloadingId.value != null || previewDocument.value != null) return
        // Set synchronously, before the coroutine starts, so a quick second tap already sees it
        // and returns.
        downloadingId.value = attachment.attachmentId
        scope.launch {
            DownloadAttachmentAction(
                viewModel,
                attachment,
                context,
                previewDocument,
                downloadingId
            ).invoke()
        }
    }
}
