/*
 * Shows a text preview in small monospace type that the user can select and copy, and that scrolls
 * sideways through a scroll state the caller supplies.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily

@Composable
internal fun LazyItemScope.AttachmentPreviewSelectableText(
    content: AttachmentPreviewContent,
    horizontalScrollState: ScrollState,
) {
    SelectionContainer {
        // Horizontal scrolling measures the text at unbounded width, so long lines stay unwrapped
        // and columns stay aligned; content must be the Text variant or the cast throws.
        Text(
            (content as AttachmentPreviewContent.Text).text,
            modifier = Modifier.horizontalScroll(horizontalScrollState),
            fontFamily = FontFamily.Monospace,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
