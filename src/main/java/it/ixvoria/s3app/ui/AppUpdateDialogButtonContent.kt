/*
 * Renders a dialog button label that switches between an idle text and a busy state, which shows a
 * small spinner before a different text.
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

internal class AppUpdateDialogButtonContent(
    private val isDownloading: Boolean
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // While downloading, an 18 dp spinner in the theme's onPrimary colour and a 10 dp gap come
        // before the text, so the label moves right during that time.
        if (isDownloading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(10.dp))
        }
        Text(if (isDownloading) "Download..." else "Scarica e installa")
    }

}
