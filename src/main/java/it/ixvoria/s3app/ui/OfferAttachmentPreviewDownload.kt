/*
 * Downloads an attachment through the view model and shows it in the in-app preview when
 * canPreviewInternally accepts it, otherwise passes it to openDocument. Any exception becomes an
 * error message.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment

internal suspend fun downloadAttachmentForPreview(
    viewModel: S3ViewModel,
    attachment: OfferAttachment,
    context: Context,
    setPreviewDocument: (DownloadedAttachment?) -> Unit,
    setDownloadingId: (String?) -> Unit,
) {
    try {
        val downloaded = viewModel.downloadAttachment(attachment)
        if (canPreviewInternally(downloaded)) {
            setPreviewDocument(downloaded)
        } else {
            openDocument(context, downloaded)
        }
    } catch (e: Exception) {
        viewModel.showError(e.message ?: "Impossibile aprire l'allegato.")
    } finally {
        // Runs on success and failure alike, so the button always leaves its progress state.
        setDownloadingId(null)
    }
}
