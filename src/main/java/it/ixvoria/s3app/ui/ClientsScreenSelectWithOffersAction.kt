/*
 * Click action that passes the fixed code "with" and the held offers-filter state to
 * setSelectedOffersFilter.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientsScreenSelectWithOffersAction(
    private val selectedOffersFilter: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setSelectedOffersFilter(selectedOffersFilter, "with")
    }
}
