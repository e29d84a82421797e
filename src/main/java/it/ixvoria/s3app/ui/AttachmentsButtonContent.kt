/*
 * Builds the inside of the attachments button as a row: a paperclip icon, an 8 dp gap, then a
 * label that formatAttachmentsCount makes from the ticket's attachments count.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.Ticket

@Composable
internal fun RowScope.AttachmentsButtonContent(
    ticket: Ticket
) {
    // The null contentDescription marks the icon as decorative, so accessibility relies on the
    // text label next to it.
    Icon(
        imageVector = Icons.Filled.AttachFile,
        contentDescription = null
    )

    Spacer(modifier = Modifier.width(8.dp))

    Text(
        text = formatAttachmentsCount(ticket.attachmentsCount)
    )
}
