/*
 * Wraps opening the client communications list overlay as a () -> Unit bound to the shared overlay
 * stack.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenClientCommunicationsAction(
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenClientCommunicationsAction(overlayStack)

private class MainScreenClientCommunicationsAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        mainScreenOpenOverlay(overlayStack, AppOverlay.ClientCommunicationsList)
    }
}
