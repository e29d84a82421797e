/*
 * Wraps opening the JpaFeriePermessi overlay as a () -> Unit bound to the shared overlay stack.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenJpaFeriePermessiAction(
    overlayStack: SnapshotStateList<AppOverlay>
): () -> Unit = MainScreenJpaFeriePermessiAction(overlayStack)

private class MainScreenJpaFeriePermessiAction(
    private val overlayStack: SnapshotStateList<AppOverlay>
) : () -> Unit {
    override fun invoke() {
        mainScreenOpenOverlay(overlayStack, AppOverlay.JpaFeriePermessi)
    }
}
