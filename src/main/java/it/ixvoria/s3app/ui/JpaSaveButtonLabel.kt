/*
 * Draws a save button's content from the saving flag. While the flag is true, a small spinner
 * coloured for text on the primary colour and a gap come before the credential-check text.
 * Otherwise only the save text shows.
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

class JpaSaveButtonLabel(
    private val isSavingState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        if (isSavingState.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            // The spacer is inside the branch, so the idle label has no leading gap.
            Spacer(Modifier.width(10.dp))
        }
        Text(if (isSavingState.value) "Verifica credenziali..." else "Salva")
    }
}
