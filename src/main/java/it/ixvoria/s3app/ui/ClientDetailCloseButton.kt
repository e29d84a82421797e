/*
 * Draws a close icon button that calls onClose directly on each tap. Unlike the detail actions, it
 * sets no enabled condition, so it keeps IconButton's default enabled state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class ClientDetailCloseButton(
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke(
    ) {
        IconButton(
            onClick = onClose,
            content = { Icon(Icons.Default.Close, "Chiudi") },
        )
    }
}
