/*
 * Shows the room bookings of one chosen day, with a room filter, an editor dialog, a delete
 * confirmation and a pull-to-refresh reload. SaleBookingsScreen holds all screen state and loads
 * bookings for a three-week window around the selected date, reloading whenever that window or the
 * room filter changes. A booking id from a notification is held as pending until a load contains
 * it, then opened in the editor. The save, delete and refresh actions receive the MutableState
 * objects themselves rather than their values, so they read and write the same state the
 * composable shows; reload is the shared coroutine that refreshes rooms and bookings.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen entry point; notificationBookingId and notificationBookingDate are optional and, when
 * given, pick the starting day and the booking to open once loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SaleBookingsScreen(
    viewModel: S3ViewModel,
    notificationBookingId: Int? = null,
    notificationBookingDate: String? = null,
    onClose: () -> Unit
) {
    // Uses the notification date when it parses, otherwise normalizeSaleBusinessDate applied to
    // today.
    val initialDate = remember(notificationBookingDate) {
        parseIsoLocalDate(notificationBookingDate.orEmpty()) ?: normalizeSaleBusinessDate(LocalDate.now())
    }
    // Keyed on both notification values, so a new notification resets the chosen day, while a
    // rotation keeps it; the day is stored as ISO text.
    val selectedDateState = rememberSaveable(notificationBookingId, notificationBookingDate) {
        mutableStateOf(initialDate.toString())
    }
    var selectedDate by selectedDateState
    val selectedRoomState = rememberSaveable { mutableStateOf("") }
    var selectedRoom by selectedRoomState
    // Starts from the list already cached in the view model so something can be shown before the
    // first load ends.
    val bookingsState = remember { mutableStateOf<List<SaleBooking>>(viewModel.saleBookings) }
    var bookings by bookingsState
    // Starts true so the first frames count as loading until the load effect's finally runs.
    val isLoadingState = remember { mutableStateOf(true) }
    var isLoading by isLoadingState
    val isManualRefreshingState = remember { mutableStateOf(false) }
    var isManualRefreshing by isManualRefreshingState
    // Set in finally, so it becomes true after the first attempt even when that attempt failed.
    val hasLoadedBookingsState = remember { mutableStateOf(false) }
    var hasLoadedBookings by hasLoadedBookingsState
    val editorTargetState = remember { mutableStateOf<SaleBookingEditorTarget?>(null) }
    var editorTarget by editorTargetState
    // Cleared once the booking is opened, so recompositions and later loads do not open the editor
    // again.
    var pendingNotificationBookingId by rememberSaveable(notificationBookingId) {
        mutableStateOf(notificationBookingId)
    }
    val bookingToDeleteState = remember { mutableStateOf<SaleBooking?>(null) }
    var bookingToDelete by bookingToDeleteState
    val scope = rememberCoroutineScope()
    // Falls back to the normalized current day when the saved text does not parse.
    val selectedLocalDate = remember(selectedDate) {
        parseIsoLocalDate(selectedDate) ?: normalizeSaleBusinessDate(LocalDate.now())
    }
    // Bookings are loaded for the selected week plus one week on each side
    val carouselRange = remember(selectedLocalDate) {
        // If the week range is day 10 to day 16 of a month, the loaded window is day 3 to day 23;
        // picking another day of the same week yields an equal Pair, so the load effect below is
        // not restarted.
        val (startOfWeek, endOfWeek) = saleBookingWeekRange(selectedLocalDate)
        startOfWeek.minusWeeks(1) to endOfWeek.plusWeeks(1)
    }
    // Per-day, per-room filtering happens in memory over the window already loaded.
    val dayBookings = remember(selectedLocalDate, bookings, selectedRoom) {
        saleBookingBookingsOn(selectedLocalDate, bookings, selectedRoom)
    }
    val visibleRooms = remember(selectedRoom, viewModel.saleRooms) { saleBookingVisibleRooms(selectedRoom, viewModel.saleRooms) }

    // A change of window or room cancels the running load and starts a new one with the new keys.
    LaunchedEffect(carouselRange, selectedRoom) {
        isLoading = true
        try {
            viewModel.refreshSaleRooms()
            viewModel.ensurePortalMeta()
            bookings = viewModel.loadSaleBookings(
                dal = carouselRange.first.toString(),
                al = carouselRange.second.toString(),
                codSala = selectedRoom
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so a superseded load ends quietly instead of being reported
            // as an error.
            throw error
        } catch (error: Throwable) {
            // On failure the previous bookings stay on screen and only a message is shown.
            viewModel.showError(error.message ?: "Impossibile caricare le prenotazioni sale.")
        } finally {
            hasLoadedBookings = true
            isLoading = false
        }
    }

    // Opens the booking referenced by a notification once the bookings are available
    LaunchedEffect(pendingNotificationBookingId, bookings, isLoading) {
        // Re-runs after every load because bookings and isLoading are keys; it does nothing until
        // a finished load contains the booking.
        val bookingId = pendingNotificationBookingId ?: return@LaunchedEffect
        if (isLoading) return@LaunchedEffect
        val booking = bookings.firstOrNull { it.id == bookingId } ?: return@LaunchedEffect
        // Moving to the booking's day can change the window and trigger a reload, and clearing the
        // room filter keeps the booking in the day's list.
        selectedDate = booking.dataPrenotazione
        selectedRoom = ""
        // The editor's day falls back to the current selection when the booking's date does not
        // parse.
        editorTarget = SaleBookingEditorTarget(
            booking = booking,
            selectedDate = parseIsoLocalDate(booking.dataPrenotazione) ?: selectedLocalDate,
            selectedRoom = booking.codSala
        )
        pendingNotificationBookingId = null
    }

    // The top bar actions get the state holders, so the room and editor target they change are the
    // ones this screen observes.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Prenotazioni sale", fontWeight = FontWeight.SemiBold) },
                navigationIcon = { SaleBookingsCloseButtonContent(onClose)() },
                actions = { with(SaleBookingsTopBarActions(selectedLocalDate, selectedRoomState, editorTargetState)) { invoke() } }
            )
        }
    ) { paddingValues ->
        S3PullRefresh(
            isRefreshing = isManualRefreshing,
            onRefresh = SaleBookingsReloadAction(scope, viewModel, carouselRange, isLoadingState, isManualRefreshingState, selectedRoomState, bookingsState, hasLoadedBookingsState),
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The content receives both the state holders and the derived visibleRooms and
            // dayBookings computed above.
            SaleBookingsScreenContent(viewModel, selectedLocalDate, selectedDateState, bookingsState, selectedRoomState, isLoadingState, hasLoadedBookingsState, visibleRooms, dayBookings, editorTargetState)()
        }
    }

    // The editor is shown while editorTarget is set; delete closes it before arming the
    // confirmation, so the two dialogs never overlap, and save runs in the screen scope so it
    // outlives the dialog.
    editorTarget?.let { target ->
        SaleBookingEditorDialog(
            booking = target.booking,
            selectedDate = target.selectedDate,
            selectedRoom = target.selectedRoom,
            rooms = viewModel.saleRooms,
            users = viewModel.portalUsers,
            currentUser = viewModel.user?.username.orEmpty(),
            existingBookings = bookings,
            onDismiss = { editorTarget = null },
            onDelete = { booking ->
                editorTarget = null
                bookingToDelete = booking
            },
            onSave = { bookingId, payload ->
                scope.launch(block = SaveBookingAction(viewModel, bookingId, payload, selectedDateState, editorTargetState, scope, carouselRange, isLoadingState, isManualRefreshingState, selectedRoomState, bookingsState, hasLoadedBookingsState))
            }
        )
    }

    // The confirmation names the booking by room, display date and time span; confirming launches
    // the delete action with the same state holders as save.
    bookingToDelete?.let { booking ->
        AlertDialog(
            onDismissRequest = { bookingToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch(block = DeleteBookingAction(viewModel, booking, bookingToDeleteState, scope, carouselRange, isLoadingState, isManualRefreshingState, selectedRoomState, bookingsState, hasLoadedBookingsState))
                }) { Text("Elimina") }
            },
            dismissButton = {
                TextButton(onClick = { bookingToDelete = null }) { Text("Annulla") }
            },
            title = { Text("Eliminare la prenotazione?") },
            text = {
                Text(
                    "${booking.codSala} - ${formatDisplayDate(booking.dataPrenotazione)} ${booking.oraInizio}-${booking.oraFine}"
                )
            }
        )
    }
}

/**
 * Room chips: "Tutte" is selected when the filter is blank and sends an empty code; room chips
 * match the selection ignoring case and send their own code.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
internal fun SaleRoomFilter(
    rooms: List<SaleRoom>,
    selectedRoom: String,
    onSelected: (String) -> Unit
) {
    CardItem {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Sale",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
            )

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterChip(
                    selected = selectedRoom.isBlank(),
                    onClick = { onSelected("") },
                    label = { Text("Tutte") }
                )

                // One chip per room in the order of the given list.
                rooms.forEach { room ->
                    FilterChip(
                        selected = selectedRoom.equals(room.codSala, ignoreCase = true),
                        onClick = { onSelected(room.codSala) },
                        label = { Text(room.codSala) }
                    )
                }
            }
        }
    }
}

/**
 * Reloads the rooms and the bookings of carouselRange for the selected room. It runs in the screen
 * scope rather than the load effect, so it is not cancelled when the keys change. Only a manual
 * refresh shows the pull indicator, and reloadCarousel also fetches the room list again; reloads
 * after a save or delete stay silent.
 */
internal fun CoroutineScope.reload(
    viewModel: S3ViewModel,
    carouselRange: Pair<LocalDate, LocalDate>,
    isLoading: MutableState<Boolean>,
    isManualRefreshing: MutableState<Boolean>,
    selectedRoom: MutableState<String>,
    bookings: MutableState<List<SaleBooking>>,
    hasLoadedBookings: MutableState<Boolean>,
    isManualRefresh: Boolean = false,
    reloadCarousel: Boolean = false,
) {
    // Returns at once; the work runs in a child coroutine of the receiver scope.
    launch {
        isLoading.value = true
        // isLoading is always raised, the pull indicator only for manual refreshes.
        if (isManualRefresh) isManualRefreshing.value = true
        try {
            viewModel.refreshSaleRooms(reloadCarousel)
            viewModel.ensurePortalMeta()
            // The room is read from the state at run time, while the window is the one captured
            // when reload was called.
            bookings.value = viewModel.loadSaleBookings(
                dal = carouselRange.first.toString(),
                al = carouselRange.second.toString(),
                codSala = selectedRoom.value
            )
        } catch (error: CancellationException) {
            // Cancellation propagates instead of being shown as an error.
            throw error
        } catch (error: Throwable) {
            viewModel.showError(error.message ?: "Impossibile caricare le prenotazioni sale.")
        } finally {
            // Both flags are reset whichever kind of reload ran and whether or not it failed.
            hasLoadedBookings.value = true
            isLoading.value = false
            isManualRefreshing.value = false
        }
    }
}
