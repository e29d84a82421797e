/*
 * Wraps AttachmentsButtonContent in a full-width outlined button that passes the ticket to
 * onOpenAttachments when tapped.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import it.ixvoria.s3app.data.Ticket

@Composable
internal fun LazyItemScope.AttachmentsItem(
    onOpenAttachments: (Ticket) -> Unit,
    ticket: Ticket
) {
    OutlinedButton(
        onClick = remember(onOpenAttachments, ticket) { { onOpenAttachments(ticket) } },
        modifier = Modifier.fillMaxWidth()
    ) {
        AttachmentsButtonContent(ticket)
    }
}
