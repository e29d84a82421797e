/*
 * Shows a dialog for creating or editing a room booking, with a room picker, a date chosen through
 * a date picker, free-text start and end times, participants and notes. Form values live in
 * remembered MutableState holders keyed on the incoming booking, so passing a different booking
 * resets the form. Each recomposition builds a SaleBookingPayload from the current values and
 * validates it against the rooms and existing bookings, and Save is enabled only when no error
 * comes back. Click and edit handlers come from action helpers that receive the state holders
 * themselves. The date picker is a separate dialog, toggled by a flag, that writes its pick back
 * into the date text.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.PortalUser
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload
import it.ixvoria.s3app.data.SaleRoom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

@Composable
private fun SaleBookingDatePickerDialog(
    date: LocalDate,
    onDismiss: () -> Unit,
    onDateSelected: (LocalDate) -> Unit,
) {
    // The initial selection is midnight UTC of the given day because Material3 DatePicker treats
    // its millis as UTC; converting from the local zone could shift the highlighted day by one.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = date.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli(),
    )
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                // Falls back to the initial date when nothing is selected
                onClick = SaleBookingDatePickerConfirmAction(state, date, onDateSelected),
            ) {
                Text("Conferma")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Annulla")
            }
        },
    ) {
        DatePicker(state = state)
    }
}

@Composable
fun SaleBookingEditorDialog(
    booking: SaleBooking?,
    selectedDate: LocalDate,
    selectedRoom: String,
    rooms: List<SaleRoom>,
    users: List<PortalUser>,
    currentUser: String,
    existingBookings: List<SaleBooking>,
    onDismiss: () -> Unit,
    onDelete: (SaleBooking) -> Unit,
    onSave: (Int?, SaleBookingPayload) -> Unit,
) {
    // A null booking means a new booking. That switches the title, the confirm label, the Cancella
    // button and the audit line at the bottom.
    val isEdit = booking != null
    // The initial room is taken in this order: the booking's room, then selectedRoom if it is not
    // blank, then the first room's code, then an empty string when there are no rooms. Because of
    // the keys, any change to booking, selectedRoom or rooms rebuilds the state and drops a room
    // the user picked.
    val roomState = remember(booking, selectedRoom, rooms) {
        mutableStateOf(
            booking?.codSala
                ?: selectedRoom.takeIf { it.isNotBlank() }
                ?: rooms.firstOrNull()?.codSala
                ?: "",
        )
    }
    val room by roomState
    // The date is kept as text. New bookings start from selectedDate.toString(), which is the ISO
    // yyyy-MM-dd form that the picker writes back later.
    val dateState = remember(booking, selectedDate) {
        mutableStateOf(booking?.dataPrenotazione ?: selectedDate.toString())
    }
    var date by dateState
    // New bookings default to a 09:00–10:00 slot. Both times reset only when the booking changes.
    val startState = remember(booking) { mutableStateOf(booking?.oraInizio ?: "09:00") }
    val start by startState
    val endState = remember(booking) { mutableStateOf(booking?.oraFine ?: "10:00") }
    val end by endState
    var note by remember(booking) { mutableStateOf(booking?.note ?: "") }
    // An existing booking keeps its participant list if it is non-empty. Otherwise the list starts
    // with currentUser, or is empty when currentUser is blank.
    val participantsState = remember(booking, currentUser) {
        mutableStateOf(
            booking?.participantCodes?.takeIf { it.isNotEmpty() }
                ?: listOf(currentUser).filter { it.isNotBlank() },
        )
    }
    val participants by participantsState
    // These two flags are remembered without keys, so switching to another booking leaves an open
    // menu or picker open.
    val participantMenuExpandedState = remember { mutableStateOf(false) }
    val participantMenuExpanded by participantMenuExpandedState
    val showDatePickerState = remember { mutableStateOf(false) }
    var showDatePicker by showDatePickerState
    // parsedDate is null when the date text does not parse. The non-working-day warning is then
    // hidden rather than failing.
    val parsedDate = parseIsoLocalDate(date)
    val isSelectedDateNonWorking = parsedDate != null && isNonWorkingDay(parsedDate)

    // Users already listed as participants are left out of the add menu. Codes are compared
    // ignoring case, so "ABC" in participants hides a user coded "abc".
    val availableUsers = users.filter { user ->
        participants.none { it.equals(user.code, true) }
    }

    // The payload is rebuilt on every recomposition, so validation and the save action always see
    // the latest field values.
    val payload = SaleBookingPayload(
        codSala = room,
        dataPrenotazione = date,
        oraInizio = start,
        oraFine = end,
        note = note,
        partecipanti = participants,
    )
    // The edited booking's id is passed along, or null for a new booking. A blank result means the
    // payload is valid.
    val validationError = saleBookingValidationError(payload, rooms, existingBookings, booking?.id)

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                enabled = validationError.isBlank(),
                onClick = SaleBookingEditorSaveAction(onSave, booking, payload),
            ) {
                Text(if (isEdit) "Salva" else "Prenota")
            }
        },
        dismissButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Cancella appears only when editing, since there is nothing to delete for a new
                // booking.
                if (booking != null) {
                    TextButton(onClick = SaleBookingEditorDeleteAction(onDelete, booking)) {
                        Text("Cancella")
                    }
                }
                TextButton(onClick = onDismiss) {
                    Text("Annulla")
                }
            }
        },
        title = { Text(if (isEdit) "Modifica prenotazione" else "Nuova prenotazione") },
        text = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 560.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text("Sala", style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    rooms.forEach { item ->
                        val selected = room.equals(item.codSala, ignoreCase = true)
                        SaleBookingRoomButton(
                            room = item,
                            selected = selected,
                            onClick = SaleBookingEditorRoomSelectAction(item, roomState),
                        )
                    }
                }
                OutlinedButton(
                    onClick = SaleBookingEditorOpenDatePickerAction(showDatePickerState),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The button label reads the date state directly, so it updates as soon as the
                    // picker writes a new value.
                    with(SaleBookingEditorDateButtonContent(dateState)) { Content() }
                }
                if (isSelectedDateNonWorking) {
                    Text(
                        "Sabati, domeniche e giorni festivi non sono prenotabili.",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Times are plain text with no parsing here. Malformed values such as "9"
                    // reach saleBookingValidationError through the payload.
                    OutlinedTextField(
                        value = start,
                        onValueChange = SaleBookingEditorStartChangeAction(startState),
                        modifier = Modifier.weight(1f),
                        label = { Text("Inizio") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = end,
                        onValueChange = SaleBookingEditorEndChangeAction(endState),
                        modifier = Modifier.weight(1f),
                        label = { Text("Fine") },
                        singleLine = true,
                    )
                }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Partecipanti", style = MaterialTheme.typography.labelLarge)
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Each participant shows as a chip. Tapping anywhere on a chip, not only
                        // its close icon, runs that code's removal action.
                        participants.forEach { code ->
                            AssistChip(
                                onClick = SaleBookingEditorRemoveParticipantAction(participantsState, code),
                                label = { SaleBookingEditorParticipantLabel(code, users).Content() },
                                trailingIcon = {
                                    Icon(
                                        imageVector = Icons.Filled.Close,
                                        contentDescription = null,
                                        modifier = Modifier.size(16.dp),
                                    )
                                },
                            )
                        }
                    }
                    Box {
                        OutlinedButton(
                            onClick = SaleBookingEditorOpenParticipantMenuAction(participantMenuExpandedState),
                            modifier = Modifier.fillMaxWidth(),
                            enabled = availableUsers.isNotEmpty(),
                        ) {
                            Text("Aggiungi partecipante")
                        }
                        DropdownMenu(
                            expanded = participantMenuExpanded,
                            onDismissRequest = SaleBookingEditorCloseParticipantMenuAction(participantMenuExpandedState),
                            modifier = Modifier.widthIn(min = 280.dp),
                        ) {
                            availableUsers.forEach { user ->
                                DropdownMenuItem(
                                    text = { SaleBookingEditorUserMenuItemLabel(user).Content() },
                                    onClick = SaleBookingEditorAddParticipantAction(user, participantsState, participantMenuExpandedState),
                                )
                            }
                        }
                    }
                }
                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Note") },
                    maxLines = 5,
                    minLines = 3,
                )
                // The same message that disables Save is shown here, so the user can see why it is
                // disabled.
                if (validationError.isNotBlank()) {
                    Text(
                        validationError,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The extra booking != null check lets Kotlin smart-cast booking inside the block.
                // A blank inserter shows "-", and a blank modifier drops the suffix, giving e.g.
                // "Inserita da: X - Ultima modifica: Y" or "Inserita da: -".
                if (isEdit && booking != null) {
                    val inserted = booking.utenteInserimento.takeIf { it.isNotBlank() } ?: "-"
                    val modified = booking.utenteModifica.takeIf { it.isNotBlank() }
                    val modificationText = modified?.let { " - Ultima modifica: $it" }.orEmpty()
                    Text(
                        "Inserita da: $inserted$modificationText",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        },
    )

    // The picker is composed after the AlertDialog and draws over it. If the date text does not
    // parse, the picker opens on selectedDate. A pick is stored as an ISO string and closes the
    // picker.
    if (showDatePicker) {
        SaleBookingDatePickerDialog(
            date = parseIsoLocalDate(date) ?: selectedDate,
            onDismiss = { showDatePicker = false },
            onDateSelected = { picked ->
                date = picked.toString()
                showDatePicker = false
            },
        )
    }
}

@Composable
private fun SaleBookingRoomButton(
    room: SaleRoom,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Selected rooms get a nearly opaque fill in the room's colour, with the foreground from
    // saleBookingTimelineForeground and no border. Unselected rooms get a 22% tint, a 38% outline
    // and the theme's onSurface text.
    val roomColor = saleRoomColor(room.codSala)
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(999.dp),
        color = roomColor.copy(alpha = if (selected) 0.92f else 0.22f),
        contentColor = if (selected) {
            saleBookingTimelineForeground(room.codSala)
        } else {
            MaterialTheme.colorScheme.onSurface
        },
        border = if (selected) {
            null
        } else {
            BorderStroke(1.dp, roomColor.copy(alpha = 0.38f))
        },
    ) {
        Row(
            modifier = Modifier.padding(
                horizontal = 12.dp,
                vertical = 9.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The check icon appears only on the selected room, as a cue alongside the colour.
            if (selected) {
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(15.dp),
                )
            }
            // The code is limited to one line with an ellipsis, so a long code cannot make the
            // button taller inside the FlowRow.
            Text(
                room.codSala,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontWeight = FontWeight.Bold,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
