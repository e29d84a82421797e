/*
 * Draws the communication editor's close button with the visit-request close icon and passes the
 * tap to the given callback.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ClientCommunicationEditorCloseButton(
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // Clicking only calls onClose; it does not save.
        IconButton(onClick = onClose) {
            RequestVisitCloseIcon()
        }
    }
}
