/*
 * Turns pager page changes into month changes: the distance from the stored center page shifts the
 * selected month by that many months, with the current month as the upper limit.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class CenterPageCollector(
    private val centerPage: MutableState<Int>,
    private val currentSelectedMonth: State<String>,
    private val selectedMonth: MutableState<String>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val delta = value - centerPageValue(centerPage)
        if (delta != 0) {
            val targetMonth = shiftMonth(
                currentSelectedMonthValue(currentSelectedMonth),
                delta.toLong()
            )
            val maxMonth = currentMonthKey()
            // Month keys compare as strings. A target later than the current month changes neither
            // state, so the center page keeps its old value.
            if (targetMonth <= maxMonth) {
                setSelectedMonth(selectedMonth, targetMonth)
                setCenterPage(centerPage, value)
            }
        }
    }
}
