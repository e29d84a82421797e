/*
 * Builds the content of the sale-bookings LazyColumn as an object that implements the
 * LazyListScope lambda type, so an instance can be passed straight to LazyColumn as its content.
 * It passes the caller's MutableState holders on to the week, room-filter and calendar items, so
 * they can read and change the selected date, bookings and room. Which item follows the two header
 * items depends on isLoading, hasLoadedBookings and viewModel.saleRooms at the moment the content
 * runs.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate

/**
 * Builds the list body. The date and room items always come first; exactly one of loading,
 * empty-rooms or calendar follows.
 */
internal class SaleBookingsLazyContent(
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

    /**
     * with(lazyColumn) makes the item calls below add to the list, and the order of these calls is
     * the order of the items on screen.
     */
    override fun invoke(lazyColumn: LazyListScope) = with(lazyColumn) {
        // SaleBookingsWeekItem receives selectedDate, bookings and selectedRoom as holders, not
        // values, and the with-block calls its invoke inside the item's composable scope.
        item { with(SaleBookingsWeekItem(selectedLocalDate = selectedLocalDate, selectedDate = selectedDate, bookings = bookings, selectedRoom = selectedRoom)) { invoke() } }
        // The room filter gets only the viewModel and the selectedRoom holder.
        item { with(SaleBookingsRoomFilterItem(viewModel = viewModel, selectedRoom = selectedRoom)) { invoke() } }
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

/** Shown until the first load of rooms and bookings completes. */
internal val LoadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/**
 * Shown instead of the calendar once the first load is over and viewModel.saleRooms is empty.
 */
internal val EmptyRoomsItem: @Composable LazyItemScope.() -> Unit = {
    EmptyState("Nessuna sala attiva disponibile.")
}
