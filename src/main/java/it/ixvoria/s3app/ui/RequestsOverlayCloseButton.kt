/*
 * Material 3 icon button showing the filled close icon; its click goes straight to the caller's
 * onClose lambda.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Button that closes the requests overlay. */
@Composable
internal fun RequestsOverlayCloseButton(onClose: () -> Unit) {
    // The button does nothing itself on click; all closing logic lives in onClose.
    IconButton(onClick = onClose) {
        // With contentDescription null, the icon carries no accessibility label.
        Icon(Icons.Filled.Close, contentDescription = null)
    }
}
