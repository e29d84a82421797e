/*
 * Builds a () -> Unit that opens the requests list with the owner reset.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenRequestsListAction(
    homeRequestOwner: MutableState<String?>,
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenRequestsListAction(
    homeRequestOwner = homeRequestOwner,
    overlayStack = overlayStack
)

private class MainScreenRequestsListAction(
    private val homeRequestOwner: MutableState<String?>,
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        // The owner becomes "" rather than null, the value written when no user is signed in, so a
        // username left by the "requests-mine" target is replaced.
        mainScreenSetHomeRequestOwner(homeRequestOwner, owner = "")
        mainScreenOpenOverlay(overlayStack, AppOverlay.RequestsList)
    }
}
