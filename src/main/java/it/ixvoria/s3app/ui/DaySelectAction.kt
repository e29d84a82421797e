/*
 * Builds a day-tap handler that sets the selected date only when the page's month is the selected
 * month.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private fun daySelectAction(
    pageMonth: String,
    selectedMonth: MutableState<String>,
    selectedDate: MutableState<String>
): (String) -> Unit {
    return { day ->
        if (pageMonth == selectedMonthValue(selectedMonth)) {
            setSelectedDate(selectedDate, day)
        }
    }
}
