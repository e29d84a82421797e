/*
 * Draws the content of an attachment's open button. While this attachment is downloading, it shows
 * a small spinner with an "opening" label; otherwise it shows an open-in-new icon with an "open
 * document" label.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.OfferAttachment

internal class TicketAttachmentButtonContent(
    private val attachment: OfferAttachment,
    private val downloadingId: MutableState<String?>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // The shared state holds at most one attachment id. Only the button whose attachment id
        // matches shows the spinner, so the other attachment buttons keep their normal label.
        if (downloadingId.value == attachment.attachmentId) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
            Text("Apertura...")
        } else {
            // The null contentDescription marks the icon as decorative, so screen readers rely on
            // the text next to it.
            Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("Apri documento")
        }
    }
}
