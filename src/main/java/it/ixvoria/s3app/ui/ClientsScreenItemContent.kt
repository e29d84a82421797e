/*
 * Lays out the clients screen header as one lazy-list item: a title with an add button, summary
 * cards, a search field, filter fields and a bottom button. ClientsScreenItemContent receives the
 * caller's MutableState holders plus precomputed lists and counts, and never filters clients
 * itself. The same state holders go to the search handler, ClientsFilters, the summary cards and
 * ClearFilters, so a change made in one place is read by the others on recomposition.
 * ClientsScreenGridContent turns the offer status and offers filter into a readable summary card.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.TicketFilterOption

/**
 * Holds only references: filteredClients and the counts are fixed for this instance, so showing
 * new results needs a new instance built by the caller.
 */
internal class ClientsScreenItemContent(
    private val searchText: MutableState<String>,
    private val selectedProvince: MutableState<String>,
    private val selectedCountry: MutableState<String>,
    private val selectedClientStatus: MutableState<String>,
    private val selectedCommerciale: MutableState<String>,
    private val selectedOffersFilter: MutableState<String>,
    private val selectedOfferStatus: MutableState<String>,
    private val onAdd: () -> Unit,
    private val filteredClients: List<ClientRecord>,
    private val totalOffersCount: Int,
    private val totalAttachmentsCount: Int,
    private val activeFiltersCount: Int,
    private val provinceOptions: List<TicketFilterOption>,
    private val countryOptions: List<TicketFilterOption>,
    private val clientStatusOptions: List<TicketFilterOption>,
    private val commercialeOptions: List<TicketFilterOption>,
    private val offersOptions: List<TicketFilterOption>,
) {
    /**
     * Declared as an extension on LazyItemScope, so it can only be invoked inside a lazy list item
     * block; the receiver itself is not used here.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                SectionTitle("Clienti")
                FilledTonalButton(onClick = onAdd) { Text("Aggiungi") }
            }
            // A new ClientsScreenGridContent is built each time this lambda composes and is
            // invoked at once with ().
            AdaptiveGrid(
                content = { ClientsScreenGridContent(filteredClients, totalOffersCount, totalAttachmentsCount, activeFiltersCount, selectedOfferStatus, selectedOffersFilter)() },
            )
            // Controlled field: it displays searchText.value, so typed text appears only through
            // ClientsScreenSearchTextChanged updating that state.
            OutlinedTextField(searchText.value, ClientsScreenSearchTextChanged(searchText), Modifier.fillMaxWidth(), label = { Text("Ricerca clienti") }, leadingIcon = { Icon(Icons.Outlined.Search, null) }, singleLine = true)
            // Only this grid sets minColumnWidth, 280 dp, for the filter fields.
            AdaptiveGrid(
                minColumnWidth = 280.dp,
                content = { ClientsFilters(provinceOptions, selectedProvince, countryOptions, selectedCountry, clientStatusOptions, selectedClientStatus, commercialeOptions, selectedCommerciale, offersOptions, selectedOffersFilter, selectedOfferStatus) },
            )
            // The button gets all seven state holders, including searchText, which the filter grid
            // below does not take.
            FilledTonalButton(
                onClick = ClearFilters(
                    searchText,
                    selectedProvince,
                    selectedCountry,
                    selectedClientStatus,
                    selectedCommerciale,
                    selectedOffersFilter,
                    selectedOfferStatus,
                ),
                modifier = Modifier.fillMaxWidth(),
                // Enabled when any text filter is set or the offer status differs from "active"
                enabled = listOf(searchText.value, selectedProvince.value, selectedCountry.value, selectedClientStatus.value, selectedCommerciale.value, selectedOffersFilter.value)
                    .all { it.isBlank() }
                    .not() ||
                    selectedOfferStatus.value != "active",
            ) { Text("Cerca") }
        }
    }
}

/**
 * Shows the summary cards plus a card naming the current offer filter; it reads both states during
 * composition, so it redraws when either changes.
 */
private class ClientsScreenGridContent(
    private val filteredClients: List<ClientRecord>,
    private val totalOffersCount: Int,
    private val totalAttachmentsCount: Int,
    private val activeFiltersCount: Int,
    private val selectedOfferStatus: MutableState<String>,
    private val selectedOffersFilter: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        AdaptiveGrid(content = { ClientsScreenSummaryContent(filteredClients, selectedOffersFilter, totalOffersCount, totalAttachmentsCount, activeFiltersCount, selectedOfferStatus)() })
        // Maps the status code to a label, with any unknown value giving Tutti, then appends the
        // offers filter when it is not blank: status won with filter X shows Confermati / X, and
        // status won with a blank filter shows Confermati.
        TicketInfoCard(
            label = "Filtro preventivi",
            value = when (selectedOfferStatus.value) {
                "won" -> "Confermati"
                "lost" -> "Persi"
                "pending" -> "Da definire"
                "active" -> "Attivi"
                else -> "Tutti"
            } + if (selectedOffersFilter.value.isBlank()) "" else " / ${selectedOffersFilter.value}",
        )
    }
}
