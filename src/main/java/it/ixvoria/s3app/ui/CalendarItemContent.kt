/*
 * Shows the day calendar for the selected date as one lazy-list item. It reads the current values
 * of the shared bookings and selected-room holders. It also wires the previous-day, next-day and
 * edit callbacks to action objects that write back into the caller's selectedDate and editorTarget
 * holders.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate

internal class CalendarItemContent(
    private val visibleRooms: List<SaleRoom>,
    private val selectedLocalDate: LocalDate,
    private val dayBookings: List<SaleBooking>,
    private val viewModel: S3ViewModel,
    private val bookings: MutableState<List<SaleBooking>>,
    private val selectedRoom: MutableState<String>,
    private val selectedDate: MutableState<String>,
    private val editorTarget: MutableState<SaleBookingEditorTarget?>,
) {

    /**
     * Reading bookings.value and selectedRoom.value here ties this item's recomposition to those
     * state holders.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = SaleBookingDayCalendar(rooms = visibleRooms, selectedDate = selectedLocalDate, bookings = dayBookings, allBookings = bookings.value, selectedRoom = selectedRoom.value, portalUsers = viewModel.portalUsers, onPreviousDay = SaleBookingsPreviousDayAction(selectedDate = selectedDate, selectedLocalDate = selectedLocalDate), onNextDay = SaleBookingsNextDayAction(selectedDate = selectedDate, selectedLocalDate = selectedLocalDate), onEdit = SaleBookingsBookingSelection(editorTarget = editorTarget, selectedLocalDate = selectedLocalDate))
}
