/*
 * Draws six filter dropdowns for the client list, each bound to one caller-owned MutableState that
 * ClearFilters can also reset. Each current selection is read from .value while composing and
 * written back through a remembered setter, so picking an option recomposes every reader of that
 * state. Only the offer-status options are fixed here rather than passed in.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.TicketFilterOption

@Composable
internal fun ClientsFilters(
    provinceOptions: List<TicketFilterOption>,
    selectedProvince: MutableState<String>,
    countryOptions: List<TicketFilterOption>,
    selectedCountry: MutableState<String>,
    clientStatusOptions: List<TicketFilterOption>,
    selectedClientStatus: MutableState<String>,
    commercialeOptions: List<TicketFilterOption>,
    selectedCommerciale: MutableState<String>,
    offersOptions: List<TicketFilterOption>,
    selectedOffersFilter: MutableState<String>,
    selectedOfferStatus: MutableState<String>,
) {
    // Keying remember on the state holder keeps the same setter lambda across recompositions and
    // rebuilds it only when a different holder is passed.
    FilterDropdown(
        "Provincia",
        selectedProvince.value,
        provinceOptions,
        "Tutte le province",
        remember(selectedProvince) { { value: String -> selectedProvince.value = value } },
    )
    FilterDropdown(
        "Paese",
        selectedCountry.value,
        countryOptions,
        "Tutti i paesi",
        remember(selectedCountry) { { value: String -> selectedCountry.value = value } },
    )
    FilterDropdown(
        "Stato Cliente",
        selectedClientStatus.value,
        clientStatusOptions,
        "Tutti",
        remember(selectedClientStatus) { { value: String -> selectedClientStatus.value = value } },
    )
    FilterDropdown(
        "Commerciale",
        selectedCommerciale.value,
        commercialeOptions,
        "Tutti i commerciali",
        remember(selectedCommerciale) { { value: String -> selectedCommerciale.value = value } },
    )
    FilterDropdown(
        "Offerte",
        selectedOffersFilter.value,
        offersOptions,
        "Tutte le situazioni",
        remember(selectedOffersFilter) { { value: String -> selectedOffersFilter.value = value } },
    )
    // The "active" key here is the value ClearFilters restores, so after a reset the selection
    // matches the first option; this list is rebuilt on every recomposition.
    FilterDropdown(
        "Stato offerta",
        selectedOfferStatus.value,
        listOf(TicketFilterOption("active", "Attiva"), TicketFilterOption("inactive", "Non attiva")),
        "Tutti",
        remember(selectedOfferStatus) { { value: String -> selectedOfferStatus.value = value } },
    )
}
