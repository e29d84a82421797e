/*
 * Builds a handler that moves the selected month forward by one, doing nothing once it reaches the
 * current month when compared as strings.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun nextMonthAction(selectedMonth: MutableState<String>): () -> Unit {
    return {
        if (selectedMonthValue(selectedMonth) < currentMonthKey()) {
            setSelectedMonth(
                selectedMonth,
                shiftMonth(selectedMonthValue(selectedMonth), 1L)
            )
        }
    }
}
