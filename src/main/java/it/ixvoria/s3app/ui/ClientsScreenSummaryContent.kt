/*
 * Lays out five summary cards in a fixed order: visible clients, clients with offers, offers,
 * attachments and active filters. Only the first two counts are computed here from
 * filteredClients; the other three arrive precomputed through the constructor. The offer-status
 * state drives the second card's count through matchingOffersCount and picks the third card's
 * title. The offers-filter state is only handed to the second card's click action.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.WorkOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.ClientRecord

internal class ClientsScreenSummaryContent(
    private val filteredClients: List<ClientRecord>,
    private val selectedOffersFilter: MutableState<String>,
    private val totalOffersCount: Int,
    private val totalAttachmentsCount: Int,
    private val activeFiltersCount: Int,
    private val selectedOfferStatus: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        SummaryCard(
            "Clienti visibili",
            filteredClients.size.toString(),
            Icons.Filled.People,
            S3Palette.teal,
        )
        // Counts only clients whose matchingOffersCount under the current offer status is above
        // zero; for example, three clients with 2, 0 and 1 matching offers show "2". The click
        // action is remembered with the state object as its key, so recompositions reuse one
        // instance until that object changes.
        SummaryCard(
            "Con offerte",
            filteredClients.count { matchingOffersCount(selectedOfferStatus, it) > 0 }.toString(),
            Icons.Filled.Description,
            S3Palette.gold,
            // tapping the card switches the offers filter to clients with offers
            onClick = remember(selectedOffersFilter) { ClientsScreenSelectWithOffersAction(selectedOffersFilter) },
        )
        // The title follows the selected offer status; any value other than "active" or "inactive"
        // falls through to the generic total title.
        val offersTitle = when {
            getSelectedOfferStatus(selectedOfferStatus) == "active" -> {
                "Offerte attive"
            }

            getSelectedOfferStatus(selectedOfferStatus) == "inactive" -> {
                "Offerte non attive"
            }

            else -> {
                "Offerte totali"
            }
        }
        // The count is shown exactly as passed in, so whether it matches the chosen title depends
        // on how the caller computed it.
        SummaryCard(
            offersTitle,
            totalOffersCount.toString(),
            Icons.Filled.WorkOutline,
            S3Palette.warm,
        )
        SummaryCard(
            "Allegati",
            totalAttachmentsCount.toString(),
            Icons.Filled.AttachFile,
            S3Palette.teal,
        )
        SummaryCard(
            "Filtri attivi",
            activeFiltersCount.toString(),
            Icons.Filled.Search,
            S3Palette.priorityBlue,
        )
    }
}
