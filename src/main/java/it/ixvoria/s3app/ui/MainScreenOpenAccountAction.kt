/*
 * Wraps opening a new Account overlay instance as a () -> Unit over the shared overlay stack.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenOpenAccountAction(
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenOpenAccountAction(overlayStack)

private class MainScreenOpenAccountAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        mainScreenOpenOverlay(overlayStack, AppOverlay.Account())
    }
}
