/*
 * Builds a handler that sets the selected month back to the current month.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun resetToCurrentMonthAction(selectedMonth: MutableState<String>): () -> Unit {
    return {
        setSelectedMonth(selectedMonth, currentMonthKey())
    }
}
