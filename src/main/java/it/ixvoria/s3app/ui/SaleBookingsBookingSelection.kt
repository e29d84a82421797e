/*
 * Turns a tapped booking into an editor target, so the editor opens on that booking with its room
 * and its own date.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.SaleBooking

import java.time.LocalDate

internal class SaleBookingsBookingSelection(
    private val selectedLocalDate: LocalDate,
    private val editorTarget: MutableState<SaleBookingEditorTarget?>
) : (SaleBooking) -> Unit {
    override fun invoke(booking: SaleBooking) {
        writeEditorTarget(
            editorTarget,
            SaleBookingEditorTarget(
                booking = booking,
                selectedDate = parseIsoLocalDate(booking.dataPrenotazione) ?: selectedLocalDate,
                selectedRoom = booking.codSala
            )
        )
    }
}
