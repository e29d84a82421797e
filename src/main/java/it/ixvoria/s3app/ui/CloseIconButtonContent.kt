/*
 * Wraps a close icon button as a callable composable; a tap runs the onClose callback given at
 * construction, and the icon's accessibility label is in Italian.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CloseIconButtonContent(
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onClose,
        ) {
            Icon(imageVector = Icons.Default.Close, contentDescription = "Chiudi editor")
        }
    }
}
