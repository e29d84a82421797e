/*
 * Selection callback that turns a filter option into a boolean flag held in shared Compose state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TicketFilterOption

class RequestsShowAllFilterHandler(
    private val showAllRequests: MutableState<Boolean>,
) : (TicketFilterOption) -> Unit {
    override fun invoke(
        it: TicketFilterOption,
    ) {
        // True only when the code is exactly "all"; any other code, including "All" or an empty
        // code, sets false.
        showAllRequests.value = it.code == "all"
    }
}
