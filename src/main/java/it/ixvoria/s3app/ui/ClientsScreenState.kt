package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.ClientRecord

// The clients list's filter states are MutableState objects held by the caller; the pieces of the
// list read and write them through these helpers.

internal fun setSearchText(searchText: MutableState<String>, value: String) {
    searchText.value = value
}

internal fun setSelectedProvince(selectedProvince: MutableState<String>, value: String) {
    selectedProvince.value = value
}

internal fun setSelectedCountry(selectedCountry: MutableState<String>, value: String) {
    selectedCountry.value = value
}

internal fun setSelectedClientStatus(selectedClientStatus: MutableState<String>, value: String) {
    selectedClientStatus.value = value
}

internal fun setSelectedCommerciale(selectedCommerciale: MutableState<String>, value: String) {
    selectedCommerciale.value = value
}

internal fun setSelectedOffersFilter(selectedOffersFilter: MutableState<String>, value: String) {
    selectedOffersFilter.value = value
}

internal fun setSelectedOfferStatus(selectedOfferStatus: MutableState<String>, value: String) {
    selectedOfferStatus.value = value
}

internal fun getSelectedOfferStatus(selectedOfferStatus: MutableState<String>): String = selectedOfferStatus.value

/** The client's offers that match the selected offer status, as the list counts them. */
internal fun matchingOffersCount(selectedOfferStatus: MutableState<String>, client: ClientRecord): Int =
    client.matchingOffersCount(selectedOfferStatus.value)
