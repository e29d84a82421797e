/*
 * Wraps opening a new SaleBookings overlay instance as a () -> Unit over the shared overlay stack.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenSaleBookingsAction(
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenSaleBookingsAction(overlayStack)

private class MainScreenSaleBookingsAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        mainScreenOpenOverlay(overlayStack, AppOverlay.SaleBookings())
    }
}
