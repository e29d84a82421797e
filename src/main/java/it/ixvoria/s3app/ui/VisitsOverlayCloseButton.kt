/*
 * Shows an icon button labelled "X" that calls the supplied close callback when it is pressed.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class VisitsOverlayCloseButton(
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onClose) {
            Text("X")
        }
    }
}
