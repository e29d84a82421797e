/*
 * Builds a (Ticket) -> Unit that pushes a new ticket detail overlay carrying the given ticket on
 * each call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import it.ixvoria.s3app.data.Ticket

internal fun mainScreenTicketDetailAction(
    overlayStack: SnapshotStateList<AppOverlay>
): (Ticket) -> Unit = MainScreenTicketDetailAction(overlayStack)

private class MainScreenTicketDetailAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : (Ticket) -> Unit {
    override fun invoke(ticket: Ticket) {
        mainScreenOpenOverlay(overlayStack, AppOverlay.TicketDetail(ticket))
    }
}
