package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate

/**
 * Builds the list body. The date and room items always come first; exactly one of loading,
 * empty-rooms or calendar follows.
 */
internal class LazyColumnContent(
    private val viewModel: S3ViewModel,
    private val selectedLocalDate: LocalDate,
    private val selectedDate: MutableState<String>,
    private val bookings: MutableState<List<SaleBooking>>,
    private val selectedRoom: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val hasLoadedBookings: MutableState<Boolean>,
    private val visibleRooms: List<SaleRoom>,
    private val dayBookings: List<SaleBooking>,
    private val editorTarget: MutableState<SaleBookingEditorTarget?>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) = with(receiver = lazyColumn) {
        item(content = SaleBookingsDateItem(selectedLocalDate = selectedLocalDate, selectedDate = selectedDate, bookings = bookings, selectedRoom = selectedRoom))
        item(content = SaleBookingsRoomItem(viewModel = viewModel, selectedRoom = selectedRoom))
        // The loading placeholder is shown only until the first load completes; later reloads keep the calendar visible.
        when {
            // This check comes first, so the empty-rooms message is not shown while the first load
            // is still running.
            isLoading.value && hasLoadedBookings.value.not() -> item(content = LoadingItem)
            // Reached only when not in the initial load, so an empty room list replaces the
            // calendar with EmptyRoomsItem.
            viewModel.saleRooms.isEmpty() -> item(content = EmptyRoomsItem)
            else -> item(content = { CalendarItemContent(visibleRooms = visibleRooms, selectedLocalDate = selectedLocalDate, dayBookings = dayBookings, viewModel = viewModel, bookings = bookings, selectedRoom = selectedRoom, selectedDate = selectedDate, editorTarget = editorTarget)(this) })
        }
    }
}
