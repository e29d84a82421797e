/*
 * Selection callback that writes the picked filter option's code into shared Compose state, so
 * anything reading selectedType recomposes with the new type code.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

class RequestTypeFilterHandler(
    private val selectedType: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(
        it: TicketFilterOption,
    ) {
        // Each call replaces the previous value outright; the code is stored as given.
        selectedType.value = it.code
    }
}
