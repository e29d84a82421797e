/*
 * Callback for the manual refresh control. It hands the screen's loading flags, room filter,
 * bookings list and loaded marker to the reload extension. It does this on the given coroutine
 * scope, which does the loading work.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.SaleBooking

import java.time.LocalDate

import kotlinx.coroutines.CoroutineScope

internal class SaleBookingsReloadAction(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val carouselRange: Pair<LocalDate, LocalDate>,
    private val isLoading: MutableState<Boolean>,
    private val isManualRefreshing: MutableState<Boolean>,
    private val selectedRoom: MutableState<String>,
    private val bookings: MutableState<List<SaleBooking>>,
    private val hasLoadedBookings: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Both flags are true here, marking the call as a manual refresh that also reloads the
        // carousel over carouselRange; the state holders are passed through for reload to update.
        scope.reload(
            viewModel = viewModel,
            carouselRange = carouselRange,
            isLoading = isLoading,
            isManualRefreshing = isManualRefreshing,
            selectedRoom = selectedRoom,
            bookings = bookings,
            hasLoadedBookings = hasLoadedBookings,
            isManualRefresh = true,
            reloadCarousel = true
        )
    }
}
