/*
 * Renders a close icon button that calls onClose when tapped. The icon has a content description
 * for accessibility.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun OfferAttachmentsCloseButton(onClose: () -> Unit) {
    IconButton(onClick = onClose) {
        Icon(Icons.Filled.Close, contentDescription = "Chiudi")
    }
}
