/*
 * Renders the updates section from the view model's update fields: the current app version, an
 * optional status message, a check button and, only while an update is available, an install
 * button. Each button's enabled state is derived from the view model's in-progress flags on every
 * recomposition. The check button is off while a check or a download runs, and the install button
 * is off while a download runs.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.AppUpdateInfo

import kotlinx.coroutines.CoroutineScope

/**
 * invoke emits several sibling elements with no container of its own, so the caller's layout
 * decides how they stack.
 */
class AppUpdatesContent(
    private val viewModel: S3ViewModel,
    private val scope: CoroutineScope,
    private val context: Context
) {
    @Composable
    operator fun invoke() {
        Text("Aggiornamenti", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Spacer(Modifier.height(8.dp))
        DetailRow("Versione app", viewModel.currentAppVersion, Icons.Filled.Description)
        Spacer(Modifier.height(8.dp))
        // The message and its trailing spacer appear only while updateStatusMessage is non-null,
        // so a null message leaves no gap.
        viewModel.updateStatusMessage?.let {
            Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(10.dp))
        }
        // Disabled when either flag is true, so a new check cannot be started from here while a
        // check or a download is still running.
        OutlinedButton(
            onClick = CheckForUpdateClick(scope, viewModel),
            modifier = Modifier.fillMaxWidth(),
            enabled = !viewModel.isCheckingForUpdate && !viewModel.isDownloadingUpdate,
            content = { CheckUpdateButtonContent(viewModel) }
        )
        // The same captured update is handed to both the click handler and the label, so they
        // always refer to one update.
        viewModel.availableUpdate?.let { update: AppUpdateInfo ->
            Spacer(Modifier.height(10.dp))
            Button(
                onClick = InstallUpdateClick(scope, viewModel, update, context),
                modifier = Modifier.fillMaxWidth(),
                enabled = !viewModel.isDownloadingUpdate,
                content = { InstallUpdateButtonContent(viewModel, update) }
            )
        }
    }
}
