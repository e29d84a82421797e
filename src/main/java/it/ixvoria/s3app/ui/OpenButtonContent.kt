/*
 * Renders the inner row of an open-document button for one attachment. While downloadingId equals
 * this attachment's id it shows a small spinner and "Apertura..."; otherwise it shows an
 * open-in-new icon and "Apri documento". The MutableState is read during composition, so the row
 * recomposes when a download starts or ends.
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

private class OpenButtonContent(private val attachment: OfferAttachment,
    private val downloadingId: MutableState<String?>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Only the attachment being downloaded shows progress; a download of another attachment
        // leaves this one on its normal icon.
        if (downloadingId.value == attachment.attachmentId) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.AutoMirrored.Filled.OpenInNew, contentDescription = null)
        }
        Spacer(Modifier.width(8.dp))
        // Uses the same id check as the icon above, so the label and icon always change together.
        Text(if (downloadingId.value == attachment.attachmentId) "Apertura..." else "Apri documento")
    }
}
