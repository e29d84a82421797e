/*
 * Creates or updates a sale booking as a suspend callback. It sends the payload with the optional
 * id to the view model, moves the selected date to the payload's booking date and closes the
 * editor by clearing editorTarget. Then it reloads bookings through the shared reload helper,
 * following the same steps as the delete action.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload
import java.time.LocalDate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class SaveBookingAction(
    private val viewModel: S3ViewModel,
    private val id: Int?,
    private val payload: SaleBookingPayload,
    private val selectedDate: MutableState<String>,
    private val editorTarget: MutableState<SaleBookingEditorTarget?>,
    private val scope: CoroutineScope,
    private val carouselRange: Pair<LocalDate, LocalDate>,
    private val isLoading: MutableState<Boolean>,
    private val isManualRefreshing: MutableState<Boolean>,
    private val selectedRoom: MutableState<String>,
    private val bookings: MutableState<List<SaleBooking>>,
    private val hasLoadedBookings: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = try {
        // The nullable id is passed through unchanged, so the view model decides what a null id
        // means.
        viewModel.saveSaleBooking(id = id, payload = payload)
        // The selected date changes only after a successful save, so the calendar moves to the
        // saved booking's day. After a failure the editor stays open on the earlier date.
        selectedDate.value = payload.dataPrenotazione
        editorTarget.value = null
        // As in the delete action, the reload runs in the scope given at construction.
        this.scope.reload(viewModel = viewModel, carouselRange = carouselRange, isLoading = isLoading, isManualRefreshing = isManualRefreshing, selectedRoom = selectedRoom, bookings = bookings, hasLoadedBookings = hasLoadedBookings)
    }
    catch (cancellation: CancellationException) {
        // Cancellation must propagate instead of being reported as an error.
        throw cancellation
    }
    catch (throwable: Throwable) {
        viewModel.showError(message = throwable.message ?: "Errore durante il salvataggio della prenotazione.")
    }
}
