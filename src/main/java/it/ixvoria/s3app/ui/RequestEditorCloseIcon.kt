/*
 * Close button for the request editor: a Material IconButton that shows the Close icon and passes
 * clicks straight to the supplied onClose.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class RequestEditorCloseIcon(
    private val onClose: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onClose,
        ) {
            // A null contentDescription makes accessibility services treat the icon as decorative.
            Icon(Icons.Filled.Close, contentDescription = null)
        }
    }
}
