/*
 * Wraps opening the visits list overlay as a () -> Unit; the "visits" notification target pushes
 * the same overlay.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenVisitsListAction(
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenVisitsListAction(overlayStack)

private class MainScreenVisitsListAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        mainScreenOpenOverlay(overlayStack, AppOverlay.VisitsList)
    }
}
