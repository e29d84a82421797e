/*
 * Selection callback that writes the picked filter option's code into shared Compose state, so
 * anything reading selectedOwner recomposes with the new owner code.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

class RequestOwnerFilterHandler(
    private val selectedOwner: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(
        it: TicketFilterOption,
    ) {
        // Each call replaces the previous value outright; the code is stored as given.
        selectedOwner.value = it.code
    }
}
