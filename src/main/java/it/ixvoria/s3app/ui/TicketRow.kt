/*
 * Draws the list area of the tickets tab. TicketsLoading shows either a spinner or an empty-state
 * message above the rows. TicketRow renders each ticket as a tappable card that passes the ticket
 * to onOpenTicket. Each card shows the number and formatted request date, then the subject and
 * client. Below them are coloured badges for status, priority and area, and the assignee comes
 * last.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.Ticket

// The list part of the tickets tab: the loading / empty line above the rows, and one card per ticket.

@Composable
internal fun TicketsLoading(filteredTickets: List<Ticket>, isLoading: Boolean) {
    // The spinner takes priority over the empty message. While loading, only the spinner shows.
    // When not loading and at least one ticket exists, this function draws nothing.
    if (isLoading) {
        Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else if (filteredTickets.isEmpty()) {
        EmptyState("Nessun ticket trovato.")
    }
}

/**
 * A tap hands the ticket to onOpenTicket, which opens its detail.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TicketRow(ticket: Ticket, onOpenTicket: (Ticket) -> Unit) {
    CardItem(onClick = { onOpenTicket(ticket) }) {
        Text(
            "#${ticket.id} · ${formatDisplayDate(ticket.requestDate)}",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(ticket.subject, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Text(ticket.client, style = MaterialTheme.typography.bodyMedium)
        // FlowRow moves badges onto further lines when they don't fit the card width, with 6dp
        // between them in both directions.
        FlowRow(
            modifier = Modifier.padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            TicketBadge(ticket.status, S3Palette.teal)
            TicketBadge(ticket.priority, S3Palette.gold)
            TicketBadge(ticket.area, S3Palette.slate)
            // The client-status badge appears only for blocked clients, and it uses the red
            // priority colour.
            if (ticket.isClientBlocked) TicketBadge(ticket.clientStatusLabel, S3Palette.priorityRed)
        }
        // The assignee closes the card in the small, muted style used for the header line.
        Text(ticket.assignee, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
