/*
 * Shows a PDF preview's rendered first page as a lazy list row, stretched to full width with its
 * height following the aspect ratio.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

@Composable
internal fun LazyItemScope.AttachmentPreviewFirstPageItem(
    content: AttachmentPreviewContent,
) {
    // Callers must pass the Pdf variant; any other variant makes the cast throw.
    Image(
        bitmap = (content as AttachmentPreviewContent.Pdf).firstPage.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth,
    )
}
