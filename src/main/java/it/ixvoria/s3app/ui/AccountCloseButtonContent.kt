/*
 * Renders a close icon button that calls the caller's onClose on tap; "Chiudi" is the label screen
 * readers announce.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
fun AccountCloseButtonContent(
    onClose: () -> Unit
) {
    IconButton(onClick = onClose) {
        Icon(Icons.Filled.Close, contentDescription = "Chiudi")
    }
}
