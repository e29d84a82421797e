/*
 * Moves the selected date one day forward through moveSaleBusinessDate and stores the result in
 * selectedDate as ISO text.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import java.time.LocalDate

internal class SaleBookingsNextDayAction(
    private val selectedLocalDate: LocalDate,
    private val selectedDate: MutableState<String>
) : () -> Unit {
    override fun invoke() = selectedDate.setSelectedDate(
        moveSaleBusinessDate(selectedLocalDate, 1).toString()
    )
}
