/*
 * Renders a close icon button whose tap calls the supplied onClose callback, with an Italian
 * accessibility description for screen readers; it holds no state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class ClientsOverlayCloseButton(
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onClose) {
            Icon(Icons.Filled.Close, contentDescription = "Chiudi clienti")
        }
    }
}
