/*
 * Shows a decoded image preview as a lazy list row, scaled so its width fills the row and its
 * height keeps the aspect ratio.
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
internal fun LazyItemScope.AttachmentPreviewImageItem(
    content: AttachmentPreviewContent,
) {
    // Only the Image variant is accepted; any other makes the cast throw.
    Image(
        bitmap = (content as AttachmentPreviewContent.Image).bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.fillMaxWidth(),
        contentScale = ContentScale.FillWidth,
    )
}
