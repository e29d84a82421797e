/*
 * Callback that stores the room id picked in the filter into selectedRoom through
 * writeSelectedRoom.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingsRoomSelection(
    private val selectedRoom: MutableState<String>
) : (String) -> Unit {
    override fun invoke(roomId: String) = selectedRoom.writeSelectedRoom(roomId)
}
