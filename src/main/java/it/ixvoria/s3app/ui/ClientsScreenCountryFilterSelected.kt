/*
 * Adapts a filter-option selection to the country state: each chosen option's code goes, with the
 * held state, to setSelectedCountry.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

private class ClientsScreenCountryFilterSelected(
    private val selectedCountry: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(option: TicketFilterOption) {
        setSelectedCountry(selectedCountry, option.code)
    }
}
