/*
 * Binds a context and an attachment for deferred preview loading; every load call delegates to
 * loadAttachmentPreview again and caches nothing.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import it.ixvoria.s3app.data.DownloadedAttachment

internal class AttachmentPreviewLoader(
    private val context: Context,
    private val document: DownloadedAttachment,
) {
    suspend fun load(): AttachmentPreviewContent =
        loadAttachmentPreview(context, document)
}
