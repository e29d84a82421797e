/*
 * Builds a handler that moves the selected month back by one; unlike the forward step, it has no
 * limit.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun previousMonthAction(selectedMonth: MutableState<String>): () -> Unit {
    return {
        setSelectedMonth(
            selectedMonth,
            shiftMonth(selectedMonthValue(selectedMonth), -1L)
        )
    }
}
