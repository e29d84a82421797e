/*
 * Renders one client's summary inside a lazy list item: a bold business name, five labelled detail
 * rows and a row of three action chips. The client and every callback are fixed at construction,
 * so each chip click forwards that stored client to its matching callback. Apart from the chip
 * row's scroll position, the card keeps no state of its own. Content is an extension on
 * LazyItemScope, so it can only be called from inside a lazy list item.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.ClientDetail

/**
 * offerStatus never appears on the card; its only use is to be handed to onOpenOffers together
 * with the client when the offers chip is tapped.
 */
internal class ClientDetailCardItem(
    private val current: ClientDetail,
    private val onEdit: (ClientDetail) -> Unit,
    private val onOpenOffers: (ClientDetail, String) -> Unit,
    private val offerStatus: String,
    private val onOpenAttachments: (ClientDetail) -> Unit
) {
    /**
     * Displays the client summary card with quick actions for editing,
     * opening offers and opening attachments.
     */
    @Composable
    fun LazyItemScope.Content() {
        DetailCard {
            Text(current.businessName, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
            Spacer(Modifier.height(6.dp))
            DetailRow("Codice", current.code, Icons.Filled.Description)
            DetailRow("Tipo", current.type, Icons.Filled.Person)
            DetailRow("Stato", current.status, Icons.Filled.CheckCircle)
            // The last offer date is passed through formatDisplayDate, while the other rows show
            // their values unchanged.
            DetailRow("Ultima offerta", formatDisplayDate(current.lastOfferDate), Icons.Filled.Work)
            DetailRow("Allegati", current.attachmentsCount.toString(), Icons.Filled.AttachFile)
            Spacer(Modifier.height(4.dp))
            // The chips sit in a horizontally scrollable row, so all three stay reachable when the
            // card is narrower than their combined width.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                AssistChip(onClick = { onEdit(current) }, label = { Text("Modifica") }, leadingIcon = { Icon(Icons.Filled.Edit, null) })
                AssistChip(
                    onClick = { onOpenOffers(current, offerStatus) },
                    label = { Text("Offerte") },
                    leadingIcon = { Icon(Icons.Filled.Work, contentDescription = null) },
                )
                AssistChip(onClick = { onOpenAttachments(current) }, label = { Text("Allegati") }, leadingIcon = { Icon(Icons.Filled.AttachFile, null) })
            }
        }
    }

}
