package it.ixvoria.s3app.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Composable content for a close control; clicking the icon button calls onClose.
 */
private class CloseButtonContent(private val onClose: () -> Unit) : (@Composable () -> Unit) {
    override fun invoke() {
        IconButton(
            onClick = onClose,
            content = ComposableSingletonsClientCommunicationsScreensKt.lambda12
        )
    }
}
