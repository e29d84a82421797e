/*
 * Top bar action row with a single add button. Tapping it opens the booking editor for a new
 * booking on the selected date and room.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.time.LocalDate

internal class SaleBookingsTopBarActions(
    private val selectedLocalDate: LocalDate,
    private val selectedRoom: MutableState<String>,
    private val editorTarget: MutableState<SaleBookingEditorTarget?>
) {
    @Composable
    operator fun RowScope.invoke() {
        // The action reads selectedRoom only when clicked, so the editor gets the room chosen at
        // tap time rather than at composition.
        IconButton(onClick = SaleBookingsNewBookingAction(selectedLocalDate, selectedRoom, editorTarget)) {
            Icon(Icons.Default.Add, contentDescription = "Nuova prenotazione sala")
        }
    }
}
