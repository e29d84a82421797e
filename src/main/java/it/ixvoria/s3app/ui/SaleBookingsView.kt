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
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SaleBookingsScreen(
    viewModel: S3ViewModel,
    notificationBookingId: Int? = null,
    notificationBookingDate: String? = null,
    onClose: () -> Unit
) {
    // Falls back to today's business date when there is no notification date or it does not parse.
    val initialDate = remember(notificationBookingDate) {
        parseIsoLocalDate(notificationBookingDate.orEmpty()) ?: normalizeSaleBusinessDate(LocalDate.now())
    }
    // Keyed on the notification inputs, so a new notification resets the day instead of restoring
    // the saved one.
    var selectedDate by rememberSaveable(notificationBookingId, notificationBookingDate) {
        mutableStateOf(initialDate.toString())
    }
    // An empty code means no room filter. It matches the "Tutte" chip.
    var selectedRoom by rememberSaveable { mutableStateOf("") }
    var bookings by remember { mutableStateOf<List<SaleBooking>>(viewModel.saleBookings) }
    var isLoading by remember { mutableStateOf(true) }
    var isManualRefreshing by remember { mutableStateOf(false) }
    var hasLoadedBookings by remember { mutableStateOf(false) }
    var editorTarget by remember { mutableStateOf<SaleBookingEditorTarget?>(null) }
    // Keyed on the id so that each new notification is handled once, even across recreation.
    var pendingNotificationBookingId by rememberSaveable(notificationBookingId) {
        mutableStateOf(notificationBookingId)
    }
    var bookingToDelete by remember { mutableStateOf<SaleBooking?>(null) }
    val scope = rememberCoroutineScope()
    val currentDate = selectedDate
    val selectedLocalDate = remember(currentDate) {
        parseIsoLocalDate(currentDate) ?: normalizeSaleBusinessDate(LocalDate.now())
    }
    // Bookings are loaded for the selected week plus one week on each side
    val carouselRange = remember(selectedLocalDate) {
        val (startOfWeek, endOfWeek) = saleBookingWeekRange(selectedLocalDate)
        // For example, a week of 10–16 gives a loaded range of 3–23.
        startOfWeek.minusWeeks(1) to endOfWeek.plusWeeks(1)
    }
    val dayBookings = remember(selectedLocalDate, bookings, selectedRoom) {
        saleBookingBookingsOn(selectedLocalDate, bookings, selectedRoom)
    }
    val visibleRooms = remember(selectedRoom, viewModel.saleRooms) { saleBookingVisibleRooms(selectedRoom, viewModel.saleRooms) }

    // The keys are compared with equals. Moving between days for which saleBookingWeekRange gives
    // the same bounds yields an equal pair, so no refetch happens.
    LaunchedEffect(carouselRange, selectedRoom) {
        isLoading = true
        try {
            viewModel.refreshSaleRooms()
            viewModel.ensurePortalMeta()
            bookings = viewModel.loadSaleBookings(
                dateFrom = carouselRange.first.toString(),
                dateTo = carouselRange.second.toString(),
                codSala = selectedRoom
            )
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that a restart of this effect, when the range or room
            // key changes, is not reported to the user as a load error.
            throw error
        } catch (error: Throwable) {
            viewModel.showError(error.message ?: "Impossibile caricare le prenotazioni sale.")
        } finally {
            // Set in finally, so even a failed first load ends the full-screen spinner and shows
            // the room list.
            hasLoadedBookings = true
            isLoading = false
        }
    }

    // Opens the booking referenced by a notification once the bookings are available
    LaunchedEffect(pendingNotificationBookingId, bookings, isLoading) {
        val bookingId = pendingNotificationBookingId ?: return@LaunchedEffect
        // Waits for the load to finish so the lookup runs against the bookings for the current
        // range and room.
        if (isLoading) return@LaunchedEffect
        // The id stays pending if the booking is not in the loaded list. It is retried whenever
        // the bookings change.
        val booking = bookings.firstOrNull { it.id == bookingId } ?: return@LaunchedEffect
        // Jumping to the booking's date may change the range, and clearing the room filter may
        // also trigger a new load.
        selectedDate = booking.dataPrenotazione
        selectedRoom = ""
        editorTarget = SaleBookingEditorTarget(
            booking = booking,
            selectedDate = parseIsoLocalDate(booking.dataPrenotazione) ?: selectedLocalDate,
            selectedRoom = booking.codSala
        )
        // Cleared only after the editor is opened, so later bookings updates do not reopen it.
        pendingNotificationBookingId = null
    }

    // This runs in the screen scope rather than the load effect, so it is not cancelled when the
    // keys change. It reads the range and room from the composition that created it.
    fun reload(forceRooms: Boolean = false, showRefreshIndicator: Boolean = false) {
        scope.launch {
            isLoading = true
            if (showRefreshIndicator) {
                // The pull indicator is shown only for a manual refresh. Reloads after a save or
                // delete stay silent.
                isManualRefreshing = true
            }
            try {
                viewModel.refreshSaleRooms(forceRooms)
                viewModel.ensurePortalMeta()
                bookings = viewModel.loadSaleBookings(
                    dateFrom = carouselRange.first.toString(),
                    dateTo = carouselRange.second.toString(),
                    codSala = selectedRoom
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown so that leaving the screen is not shown as an error.
                throw error
            } catch (error: Throwable) {
                viewModel.showError(error.message ?: "Impossibile caricare le prenotazioni sale.")
            } finally {
                hasLoadedBookings = true
                isLoading = false
                isManualRefreshing = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Prenotazioni sale", fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null)
                    }
                },
                actions = {
                    IconButton(onClick = {
                        editorTarget = SaleBookingEditorTarget(null, selectedLocalDate, selectedRoom)
                    }) {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                }
            )
        }
    ) { paddingValues ->
        S3PullRefresh(
            isRefreshing = isManualRefreshing,
            onRefresh = { reload(forceRooms = true, showRefreshIndicator = true) },
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { selectedDate = selectedLocalDate.minusDays(1).toString() }) {
                        Icon(Icons.Default.KeyboardArrowLeft, contentDescription = null)
                    }
                    Text(formatDisplayDate(selectedLocalDate.toString()), style = MaterialTheme.typography.titleMedium)
                    IconButton(onClick = { selectedDate = selectedLocalDate.plusDays(1).toString() }) {
                        Icon(Icons.Default.KeyboardArrowRight, contentDescription = null)
                    }
                }
                SaleRoomFilter(
                    rooms = viewModel.saleRooms,
                    selectedRoom = selectedRoom,
                    onSelected = { selectedRoom = it }
                )
                // The spinner only covers the first load. Later reloads keep the previous bookings
                // on screen while the new ones arrive.
                if (isLoading && !hasLoadedBookings) {
                    CircularProgressIndicator()
                } else {
                    visibleRooms.forEach { room ->
                        CardItem {
                            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text(room.codSala, fontWeight = FontWeight.SemiBold)
                                // Room codes are matched ignoring case, the same way the filter
                                // chips select them.
                                dayBookings
                                    .filter { it.codSala.equals(room.codSala, ignoreCase = true) }
                                    .forEach { booking ->
                                        Text(
                                            "${booking.oraInizio}-${booking.oraFine}",
                                            modifier = Modifier.clickable {
                                                editorTarget = SaleBookingEditorTarget(booking, selectedLocalDate, booking.codSala)
                                            }
                                        )
                                    }
                            }
                        }
                    }
                }
            }
        }
    }

    editorTarget?.let { target ->
        SaleBookingEditorDialog(
            booking = target.booking,
            selectedDate = target.selectedDate,
            selectedRoom = target.selectedRoom,
            rooms = viewModel.saleRooms,
            users = viewModel.portalUsers,
            currentUserName = viewModel.user?.username.orEmpty(),
            existingBookings = bookings,
            onDismiss = { editorTarget = null },
            onDelete = { booking ->
                editorTarget = null
                bookingToDelete = booking
            },
            onSave = { bookingId, payload ->
                scope.launch {
                    try {
                        viewModel.saveSaleBooking(bookingId, payload)
                        // A date in another week also changes the range, which starts the load
                        // effect as well.
                        selectedDate = payload.dataPrenotazione
                        // The editor closes only on success. After a failure it stays open with
                        // its input.
                        editorTarget = null
                        reload()
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        viewModel.showError(error.message ?: "Impossibile salvare la prenotazione.")
                    }
                }
            }
        )
    }

    bookingToDelete?.let { booking ->
        AlertDialog(
            onDismissRequest = { bookingToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        try {
                            viewModel.deleteSaleBooking(booking.id)
                            // The confirmation stays open after a failed delete, so the user can
                            // try again.
                            bookingToDelete = null
                            reload()
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Throwable) {
                            viewModel.showError(error.message ?: "Impossibile eliminare la prenotazione.")
                        }
                    }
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
 * A null booking means a new booking. selectedRoom may be empty when no filter is active.
 */
private data class SaleBookingEditorTarget(
    val booking: SaleBooking?,
    val selectedDate: LocalDate,
    val selectedRoom: String
)

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun SaleRoomFilter(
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
                // Selected for any blank code, not only an empty one.
                FilterChip(
                    selected = selectedRoom.isBlank(),
                    onClick = { onSelected("") },
                    label = { Text("Tutte") }
                )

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
