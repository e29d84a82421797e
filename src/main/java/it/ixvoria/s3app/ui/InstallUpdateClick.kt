/*
 * Downloads the update APK through the view model, then starts the system install, reporting a
 * refusal or failure through viewModel.showError.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import it.ixvoria.s3app.data.AppUpdateInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class InstallUpdateClick(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val update: AppUpdateInfo,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A null uri stops here, so no install is attempted.
            val uri = viewModel.downloadUpdateApk(update) ?: return@launch
            runCatching {
                // A false result asks the user to allow installs from this app; a thrown exception
                // shows its message, or a generic one if it has none.
                if (!context.startApkInstall(uri)) {
                    viewModel.showError("Abilita l'installazione da questa app, poi ripeti l'aggiornamento.")
                }
            }.onFailure { error ->
                viewModel.showError(error.message ?: "Impossibile avviare l'installazione.")
            }
        }
    }
}
