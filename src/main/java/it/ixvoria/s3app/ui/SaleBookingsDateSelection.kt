/*
 * Callback for picking a day: it normalizes the date with normalizeSaleBusinessDate, then stores
 * its ISO string in selectedDate.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import java.time.LocalDate

internal class SaleBookingsDateSelection(
    private val selectedDate: MutableState<String>
) : (LocalDate) -> Unit {
    override fun invoke(date: LocalDate) = selectedDate.setSelectedDate(normalizeSaleBusinessDate(date).toString())
}
