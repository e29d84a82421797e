/*
 * Holds the loaded payload for an attachment preview, as a bitmap or text.
 */
package it.ixvoria.s3app.ui

import android.graphics.Bitmap

internal sealed interface AttachmentPreviewContent {
    /**
     * Only the PDF case keeps a page count beside the bitmap of its first page.
     */
    data class Pdf(val firstPage: Bitmap, val pageCount: Int) : AttachmentPreviewContent
    data class Image(val bitmap: Bitmap) : AttachmentPreviewContent
    data class Text(val text: String) : AttachmentPreviewContent
}
