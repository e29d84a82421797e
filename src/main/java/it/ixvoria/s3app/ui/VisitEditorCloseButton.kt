/*
 * Close button for the visit editor: a click runs the supplied onClose callback, with
 * RequestVisitCloseIcon as its icon.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class VisitEditorCloseButton(
    private val onClose: () -> Unit
) {

    @Composable
    operator fun invoke() {
        IconButton(onClick = onClose) {
            RequestVisitCloseIcon()
        }
    }
}
