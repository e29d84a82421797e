/*
 * Draws the label of an attachment's open button inside a row. While this attachment is the one
 * being fetched, it shows a small spinner and a progress text; otherwise it shows an open-in-new
 * icon and an action text.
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

@Composable
internal fun RowScope.OfferAttachmentOpenButtonContent(
    attachment: OfferAttachment,
    downloadingId: MutableState<String?>,
) {
    // Compares ids so only the button of the attachment being fetched shows progress. A null id
    // means nothing is downloading, so every button shows its normal label.
    val downloading = downloadingId.value == attachment.attachmentId
    if (downloading) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Apertura...")
    } else {
        Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Apri documento")
    }
}
