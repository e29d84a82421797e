/*
 * Shows muted caption text with a PDF preview's total page count, always naming page 1 as the
 * current page, and requires the Pdf variant.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.AttachmentPreviewPageCountItem(
    content: AttachmentPreviewContent,
) {
    Text(
        "Pagina 1 di ${(content as AttachmentPreviewContent.Pdf).pageCount}",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
