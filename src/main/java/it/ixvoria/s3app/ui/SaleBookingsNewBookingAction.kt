/*
 * Callback that opens the editor for a new booking. The null booking marks creation, and the
 * editor is prefilled with the screen's date and the room selected at click time.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import java.time.LocalDate

internal class SaleBookingsNewBookingAction(
    private val selectedLocalDate: LocalDate,
    private val selectedRoom: MutableState<String>,
    private val editorTarget: MutableState<SaleBookingEditorTarget?>
) : () -> Unit {
    override fun invoke() {
        writeEditorTarget(
            editorTarget,
            SaleBookingEditorTarget(
                booking = null,
                selectedDate = selectedLocalDate,
                selectedRoom = selectedRoom.readSelectedRoom()
            )
        )
    }
}
