/*
 * Draws a close icon button that runs the onClose callback given at construction; the Italian
 * content description is the label accessibility services read.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class SaleBookingsCloseButtonContent(
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onClose) {
            Icon(Icons.Default.Close, contentDescription = "Chiudi")
        }
    }
}
