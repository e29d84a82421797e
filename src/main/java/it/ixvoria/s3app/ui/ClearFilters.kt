/*
 * Function object that clears the client-list filter states it is given; because it implements ()
 * -> Unit, a caller can pass or call it wherever a no-argument lambda is expected.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

// Resets every client filter; the offer status goes back to "active" rather than empty.
internal class ClearFilters(
    private val searchText: MutableState<String>,
    private val selectedProvince: MutableState<String>,
    private val selectedCountry: MutableState<String>,
    private val selectedClientStatus: MutableState<String>,
    private val selectedCommerciale: MutableState<String>,
    private val selectedOffersFilter: MutableState<String>,
    private val selectedOfferStatus: MutableState<String>,
) : () -> Unit {
    /**
     * Each write goes straight to a state holder the caller owns, so any composable reading those
     * holders recomposes after the call.
     */
    override fun invoke() {
        searchText.value = ""
        selectedProvince.value = ""
        selectedCountry.value = ""
        selectedClientStatus.value = ""
        selectedCommerciale.value = ""
        selectedOffersFilter.value = ""
        selectedOfferStatus.value = "active"
    }
}
