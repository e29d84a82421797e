/*
 * Wraps opening the assistant overlay as a () -> Unit that holds only the shared overlay stack.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenAssistantOpenAction(
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenAssistantOpenAction(overlayStack)

private class MainScreenAssistantOpenAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        mainScreenOpenOverlay(overlayStack, AppOverlay.Assistant)
    }
}
