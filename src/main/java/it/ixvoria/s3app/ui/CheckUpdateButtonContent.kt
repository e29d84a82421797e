/*
 * Fills a row with a refresh icon and a label for the update check; while
 * viewModel.isCheckingForUpdate is true, it puts a small spinner first and switches to a progress
 * label.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.CheckUpdateButtonContent(viewModel: S3ViewModel) {
    // The spinner and its 10 dp gap appear only during a check, so the row grows by 28 dp while
    // checking.
    if (viewModel.isCheckingForUpdate) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(10.dp))
    }
    // No content description, because the text beside it already names the action.
    Icon(Icons.Filled.Refresh, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text(
        text = if (viewModel.isCheckingForUpdate) {
            "Controllo..."
        } else {
            "Controlla aggiornamenti"
        }
    )
}
