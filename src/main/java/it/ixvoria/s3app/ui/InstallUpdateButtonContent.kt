/*
 * Fills a row with the install label for the given AppUpdateInfo; while
 * viewModel.isDownloadingUpdate is true, it shows a spinner and a download label instead of the
 * version.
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
import it.ixvoria.s3app.data.AppUpdateInfo

@Composable
internal fun RowScope.InstallUpdateButtonContent(
    viewModel: S3ViewModel,
    update: AppUpdateInfo
) {
    if (viewModel.isDownloadingUpdate) {
        // Tinted with the theme's onPrimary colour rather than the default indicator colour.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp,
            color = MaterialTheme.colorScheme.onPrimary
        )
        Spacer(Modifier.width(10.dp))
    }
    // For a versionName of 2.1, the idle label reads "Installa 2.1".
    Text(if (viewModel.isDownloadingUpdate) "Download..." else "Installa ${update.versionName}")
}
