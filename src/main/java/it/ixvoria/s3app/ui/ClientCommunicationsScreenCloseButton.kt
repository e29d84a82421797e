/*
 * A close icon button that forwards every click to the supplied onClose callback, is always
 * enabled, and carries a content description for screen readers.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ClientCommunicationsScreenCloseButton(
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onClose,
            enabled = true,
            content = { Icon(Icons.Filled.Close, contentDescription = "Chiudi") }
        )
    }
}
