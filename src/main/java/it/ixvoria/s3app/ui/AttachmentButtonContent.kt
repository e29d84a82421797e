/*
 * Fills a button row with either a small spinner and an "Apertura..." label or an open-in-new icon
 * and an "Apri documento" label. It picks one by comparing the shared downloading id with this
 * attachment's id.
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
internal fun RowScope.AttachmentButtonContent(
    attachment: OfferAttachment,
    downloadingId: MutableState<String?>
) {
    // Only the attachment whose id is stored shows the spinner. Other buttons keep their icon
    // while that download runs, and a null id gives every button its icon.
    if (downloadingId.value == attachment.attachmentId) {
        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text("Apertura...")
    } else {
        Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Apri documento")
    }
}
