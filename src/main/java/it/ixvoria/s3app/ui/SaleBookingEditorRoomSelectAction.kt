/*
 * Selects a room by writing its codSala value into the shared room state when invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.SaleRoom

internal class SaleBookingEditorRoomSelectAction(
    private val saleRoom: SaleRoom,
    private val roomState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        roomState.value = saleRoom.codSala
    }
}
