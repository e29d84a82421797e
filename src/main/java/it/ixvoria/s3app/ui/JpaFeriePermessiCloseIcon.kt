/*
 * Draws a close icon button that calls onClose when tapped. Because invoke is Composable it must
 * run inside composition, and "Chiudi" is the accessibility label.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class JpaFeriePermessiCloseIcon(
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = "Chiudi")
        }
    }
}
