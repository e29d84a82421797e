/*
 * Deletes one sale booking as a suspend callback run in a coroutine. It asks the view model to
 * delete the booking by id, clears the pending-delete holder and then reloads bookings for the
 * carousel range through the shared reload helper. Any failure other than cancellation goes to the
 * view model's error display, with an Italian fallback text when the exception has no message.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.SaleBooking
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class DeleteBookingAction(
    private val viewModel: S3ViewModel,
    private val booking: SaleBooking,
    private val bookingToDelete: MutableState<SaleBooking?>,
    private val scope: CoroutineScope,
    private val carouselRange: Pair<LocalDate, LocalDate>,
    private val isLoading: MutableState<Boolean>,
    private val isManualRefreshing: MutableState<Boolean>,
    private val selectedRoom: MutableState<String>,
    private val bookings: MutableState<List<SaleBooking>>,
    private val hasLoadedBookings: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = try {
        viewModel.deleteSaleBooking(id = booking.id)
        // This line is reached only after the delete call returns, so a failed delete leaves the
        // booking pending.
        bookingToDelete.value = null
        // The reload uses the scope given at construction, not the invoke argument.
        this.scope.reload(viewModel = viewModel, carouselRange = carouselRange, isLoading = isLoading, isManualRefreshing = isManualRefreshing, selectedRoom = selectedRoom, bookings = bookings, hasLoadedBookings = hasLoadedBookings)
    }
    catch (cancellation: CancellationException) {
        // Cancellation must propagate instead of being reported as an error.
        throw cancellation
    }
    catch (throwable: Throwable) {
        viewModel.showError(message = throwable.message ?: "Errore durante l'annullamento della prenotazione.")
    }
}
