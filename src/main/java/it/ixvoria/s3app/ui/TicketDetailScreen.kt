/*
 * Shows one ticket as a full-screen overlay: a top bar with the ticket number and a back button
 * that calls onClose, over a padded lazy list whose items come from TicketDetailLazyContent. The
 * screen creates the state the list content needs and passes it down with the view model and the
 * attachments callback. That state is the Android context, a coroutine scope and an isOpening flag
 * that starts at false. DescriptionItem draws the subject and the description. DetailsItem draws
 * the ticket section, then the detail rows, where a non-blank requester phone becomes a row that
 * opens the dialer.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PriorityHigh
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.Ticket

/**
 * The overlay AppOverlay.TicketDetail: description, details, "N allegati" and "Modifica in S3".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TicketDetailScreen(
    ticket: Ticket,
    viewModel: S3ViewModel,
    onClose: () -> Unit,
    onOpenAttachments: (Ticket) -> Unit,
) {
    // These go to the list content along with the view model. remember keeps isOpening across
    // recompositions, so it goes back to false only when the screen leaves composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isOpening = remember { mutableStateOf(false) }
    // The description is trimmed before it is passed on, so one that is empty or only whitespace,
    // such as "  \n", is shown as "Nessuna descrizione.".
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ticket #${ticket.id}") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        // The content description is the text accessibility services read for this
                        // icon-only button.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Indietro")
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = TicketDetailLazyContent(
                ticket,
                ticket.description.trim().ifBlank { "Nessuna descrizione." },
                context,
                onOpenAttachments,
                isOpening,
                scope,
                viewModel,
            ),
        )
    }
}

@Composable
internal fun LazyItemScope.DescriptionItem(ticket: Ticket, descriptionText: String) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The subject is the heading; the description below it arrives already trimmed and
        // defaulted by the caller.
        Text(ticket.subject, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold))
        DetailSection("Descrizione") { Text(descriptionText) }
    }
}

/**
 * The "Ticket" section, then the request's details; the requester's phone opens the dialer.
 */
@Composable
internal fun LazyItemScope.DetailsItem(ticket: Ticket, context: Context) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The ticket section comes first, in the same 12dp-spaced column as the "Dettagli"
        // section.
        with(TicketSectionItem(ticket)) { invoke() }
        DetailSection("Dettagli") {
            DetailRow("Stato", ticket.status, Icons.Filled.Info)
            DetailRow("Priorita", ticket.priority, Icons.Filled.PriorityHigh)
            DetailRow("Area", ticket.area, Icons.Filled.Category)
            DetailRow("Risorsa", ticket.assignee, Icons.Filled.Person)
            // The request date goes through formatDisplayDate, the same formatting the ticket list
            // rows use.
            DetailRow("Data richiesta", formatDisplayDate(ticket.requestDate), Icons.Filled.CalendarMonth)
            DetailRow("Stato cliente", ticket.clientStatusLabel, Icons.Filled.Info)
            // A blank requester name shows as "-"; the other rows show their values unchanged.
            DetailRow("Richiedente", ticket.requesterName.ifBlank { "-" }, Icons.Filled.Person)
            // With a blank number the phone row is left out entirely, so there is never a dial
            // action with an empty tel: URI.
            if (ticket.requesterPhone.isNotBlank()) {
                ActionRow("Telefono", ticket.requesterPhone, Icons.Filled.Phone, "Chiama") {
                    // ACTION_DIAL only opens the dialer with the number filled in, and the user
                    // still places the call. The phone string goes into the tel: URI as it is.
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${ticket.requesterPhone}")))
                }
            }
        }
    }
}
