/*
 * Selection callback that writes the picked filter option's code into shared Compose state, so
 * anything reading selectedCreator recomposes with the new creator code.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

class RequestCreatorFilterHandler(
    private val selectedCreator: MutableState<String>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(
        it: TicketFilterOption,
    ) {
        // Each call replaces the previous value outright; the code is stored as given.
        selectedCreator.value = it.code
    }
}
