/*
 * Downloads one offer attachment through the view model. If the result can be previewed in the
 * app, it goes into the preview state; otherwise it goes to openDocument. Any failure other than
 * cancellation becomes an error message on the view model.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import java.util.concurrent.CancellationException

internal class DownloadAttachmentAction(
    private val viewModel: S3ViewModel,
    private val attachment: OfferAttachment,
    private val context: Context,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val downloadingId: MutableState<String?>) {
    suspend operator fun invoke() {
        try {
            val downloaded = viewModel.downloadAttachment(attachment)
            // canPreviewInternally decides between the in-app preview and opening the file outside
            // the app.
            if (canPreviewInternally(downloaded)) previewDocument.value =
                downloaded else openDocument(context,
                    downloaded
                )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the scope is not shown to the user as an error.
            throw e
        } catch (e: Exception) {
            // Falls back to a fixed Italian message when the exception carries none.
            viewModel.showError(e.message ?: "Impossibile aprire l'allegato.")
        } finally {
            // Runs after success, failure or cancellation, so the busy marker never stays set and
            // blocks later taps.
            downloadingId.value = null
        }
    }
}
