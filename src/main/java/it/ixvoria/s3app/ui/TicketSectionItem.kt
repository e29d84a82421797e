/*
 * Renders the ticket block of a lazy detail list. It shows one section titled "Ticket" with rows
 * for the ticket's number, subject and client, each with its own icon.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable

import it.ixvoria.s3app.data.Ticket

internal class TicketSectionItem(
    private val ticket: Ticket,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        DetailSection("Ticket") {
            DetailRow("Numero", ticket.id, Icons.Filled.Description)
            DetailRow("Oggetto", ticket.subject, Icons.Filled.Work)
            DetailRow("Cliente", ticket.client, Icons.Filled.People)
        }
    }
}
