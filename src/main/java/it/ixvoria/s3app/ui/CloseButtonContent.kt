/*
 * Draws an icon button with the filled close icon, labelled "Chiudi" for accessibility, that calls
 * the supplied onClose lambda when tapped.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class CloseButtonContent(private val onClose: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onClose,
            content = { Icon(Icons.Filled.Close, contentDescription = "Chiudi") }
        )
    }
}
