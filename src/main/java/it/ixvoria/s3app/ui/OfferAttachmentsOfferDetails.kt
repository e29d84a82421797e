/*
 * Shows an offer's number, description and date as three icon detail rows. The date is formatted
 * by formatDisplayDate, and the number and date rows share the same icon.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientOffer

@Composable
internal fun OfferAttachmentsOfferDetails(offer: ClientOffer) {
    DetailRow("Numero", offer.offerNumber, Icons.Filled.Description)
    DetailRow("Descrizione", offer.description, Icons.Filled.Work)
    DetailRow("Data", formatDisplayDate(offer.date), Icons.Filled.Description)
}
