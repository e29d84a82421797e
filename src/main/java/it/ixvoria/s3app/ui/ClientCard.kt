package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.ClientRecord

/**
 * One client of the list: name, code and place, status and the counts; a tap opens the detail.
 * The offers count follows the selected offer status, as the list's filter and totals do.
 */
@Composable
internal fun ClientCard(client: ClientRecord, selectedOfferStatus: String, onOpenDetail: () -> Unit) {
    CardItem(onClick = onOpenDetail) {
        Text(client.businessName, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Text(
            listOf(client.code, client.address, client.city, client.province, client.country).filter { it.isNotBlank() && it != "-" }.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TicketBadge(client.clientStatusLabel, if (client.clientStatus == "blocked") S3Palette.priorityRed else S3Palette.priorityGreen)
            TicketInfoChip("Offerte ${client.matchingOffersCount(selectedOfferStatus)}")
            TicketInfoChip("Allegati ${client.attachmentsCount}")
        }
    }
}
