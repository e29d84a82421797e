/*
 * List item that shows the room filter, reading the rooms from the view model and the current
 * choice from selectedRoom.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SaleBookingsRoomFilterItem(
    private val viewModel: S3ViewModel,
    private val selectedRoom: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SaleRoomFilter(
            rooms = viewModel.saleRooms,
            selectedRoom = selectedRoom.readSelectedRoom(),
            onSelected = remember(selectedRoom) { SaleBookingsRoomSelection(selectedRoom) }
        )
    }
}
