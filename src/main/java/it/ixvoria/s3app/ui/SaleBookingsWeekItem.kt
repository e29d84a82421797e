/*
 * List item that shows the week strip for the selected date, filled with the loaded bookings and
 * selected room. Its previous and next arrows and day taps all write to selectedDate.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import it.ixvoria.s3app.data.SaleBooking

import java.time.LocalDate

internal class SaleBookingsWeekItem(
    private val selectedLocalDate: LocalDate,
    private val selectedDate: MutableState<String>,
    private val bookings: MutableState<List<SaleBooking>>,
    private val selectedRoom: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SaleBookingWeekStrip(
            selectedDate = selectedLocalDate,
            bookings = bookings.readBookings(),
            selectedRoom = selectedRoom.readSelectedRoom(),
            onPreviousWeek = SaleBookingsPreviousWeekAction(selectedLocalDate, selectedDate),
            onNextWeek = SaleBookingsNextWeekAction(selectedLocalDate, selectedDate),
            onSelectDate = remember(selectedDate) { SaleBookingsDateSelection(selectedDate) }
        )
    }
}
