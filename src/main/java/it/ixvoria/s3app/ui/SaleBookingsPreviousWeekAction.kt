/*
 * Subtracts one week from the current date and normalizes it with normalizeSaleBusinessDate before
 * storing its ISO string in selectedDate.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import java.time.LocalDate

internal class SaleBookingsPreviousWeekAction(
    private val selectedLocalDate: LocalDate,
    private val selectedDate: MutableState<String>
) : () -> Unit {
    override fun invoke() = selectedDate.setSelectedDate(
        normalizeSaleBusinessDate(selectedLocalDate.minusWeeks(1)).toString()
    )
}
