/*
 * Renders the login button label, showing a small spinner and a busy text while isLoading is true
 * and a plain text otherwise.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LoginButtonContent(
    private val isLoading: Boolean
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The spinner and its 10 dp gap appear only while loading, so the text moves right for
        // that time.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(10.dp))
        }
        Text(if (isLoading) "Accesso..." else "Entra")
    }

}
