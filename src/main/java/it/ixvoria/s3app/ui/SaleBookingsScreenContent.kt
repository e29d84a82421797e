/*
 * Lays out the sale bookings screen as a full-size vertical lazy list. Its items come from
 * SaleBookingsLazyContent, built from the same view model, dates, room and booking lists and state
 * holders this class receives. isManualRefreshing is not among them, so the list content only sees
 * the loading and loaded flags.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate

/**
 * Passes every state holder unchanged to SaleBookingsLazyContent, so list items write straight into the
 * caller's state.
 */
internal class SaleBookingsScreenContent(private val viewModel: S3ViewModel, private val selectedLocalDate: LocalDate, private val selectedDate: MutableState<String>, private val bookings: MutableState<List<SaleBooking>>, private val selectedRoom: MutableState<String>, private val isLoading: MutableState<Boolean>, private val hasLoadedBookings: MutableState<Boolean>, private val visibleRooms: List<SaleRoom>, private val dayBookings: List<SaleBooking>, private val editorTarget: MutableState<SaleBookingEditorTarget?>) {

    /**
     * Items are spaced 14 dp apart, and the 96 dp bottom padding leaves more room after the last
     * item than on the other sides. A new SaleBookingsLazyContent is built on every recomposition
     * of this call.
     */
    @Composable
    operator fun invoke() = LazyColumn(contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 96.dp), verticalArrangement = Arrangement.spacedBy(space = 14.dp), modifier = Modifier.fillMaxSize(), content = SaleBookingsLazyContent(viewModel = viewModel, selectedLocalDate = selectedLocalDate, selectedDate = selectedDate, bookings = bookings, selectedRoom = selectedRoom, isLoading = isLoading, hasLoadedBookings = hasLoadedBookings, visibleRooms = visibleRooms, dayBookings = dayBookings, editorTarget = editorTarget))
}
