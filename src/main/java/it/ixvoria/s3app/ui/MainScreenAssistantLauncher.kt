/*
 * Shows the assistant launcher with the session's busy flag and an action that pushes the
 * assistant overlay onto the shared stack.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class MainScreenAssistantLauncher(
    private val assistant: NativeAssistantSession,
    private val overlayStack: SnapshotStateList<AppOverlay>
) {
    @Composable
    fun Content() {
        AssistantLauncher(
            busy = assistant.busy,
            onOpen = remember { mainScreenAssistantOpenAction(overlayStack) }
        )
    }
}
