package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.TicketFilterOption

private class YearFilterUpdater(
    private val selectedYear: MutableState<Int>
) : (TicketFilterOption) -> Unit {
    override fun invoke(it: TicketFilterOption) {
        // Non-numeric codes fall back to 0, e.g. "12" gives 12, "x" gives 0.
        selectedYear.value = it.code.toIntOrNull() ?: 0
    }
}
