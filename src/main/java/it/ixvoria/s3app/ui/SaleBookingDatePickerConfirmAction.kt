/*
 * Confirms a date picker choice by converting the picker's selected epoch milliseconds to a UTC
 * calendar date, falling back to the initial date when nothing is selected.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.DatePickerState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

internal class SaleBookingDatePickerConfirmAction(
    private val state: DatePickerState,
    private val initialDate: LocalDate,
    private val onDateSelected: (LocalDate) -> Unit
) : () -> Unit {
    override fun invoke() {
        val selected = state.selectedDateMillis?.let {
            Instant.ofEpochMilli(it).atZone(ZoneOffset.UTC).toLocalDate()
        } ?: initialDate
        onDateSelected(selected)
    }
}
