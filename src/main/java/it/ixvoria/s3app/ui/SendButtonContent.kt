/*
 * Renders the send button's inner row and reads the sending flag on each recomposition, so the
 * spinner and label switch together.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Send button label: shows a small spinner before the text while sending.
@Composable
private fun RowScope.SendButtonContent(
    isSending: MutableState<Boolean>
) {
    if (isSending.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary
        )
        // The gap is only added alongside the spinner, so the idle label has no leading space.
        Spacer(modifier = Modifier.width(10.dp))
    }
    // The label switches between in-progress and idle text on the same flag that controls the
    // spinner.
    Text(
        text = if (isSending.value) {
            "Invio..."
        } else {
            "Invia"
        }
    )
}
