/*
 * Builds a () -> Unit that opens the clients list with its status and offers filters cleared
 * first.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenClientsListAction(
    homeOffersFilter: MutableState<String>,
    notificationClientStatus: MutableState<String?>,
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenClientsListAction(
    homeOffersFilter = homeOffersFilter,
    notificationClientStatus = notificationClientStatus,
    overlayStack = overlayStack
)

private class MainScreenClientsListAction(
    private val homeOffersFilter: MutableState<String>,
    private val notificationClientStatus: MutableState<String?>,
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    // Clearing comes before the overlay opens, so values such as "with" or "active" left by the
    // "clients-offers" or "clients-active" notification targets no longer apply.
    override fun invoke() {
        mainScreenSetHomeOffersFilter(homeOffersFilter, value = "")
        mainScreenSetNotificationClientStatus(notificationClientStatus, value = null)
        mainScreenOpenOverlay(overlayStack, AppOverlay.ClientsList)
    }
}
