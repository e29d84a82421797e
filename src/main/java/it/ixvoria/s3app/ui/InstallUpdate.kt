/*
 * Downloads an update APK through the view model, then tries to launch the system installer,
 * turning a refused launch or a thrown exception into an error message on the model.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import it.ixvoria.s3app.data.AppUpdateInfo

private suspend fun installUpdate(
    model: S3ViewModel,
    info: AppUpdateInfo,
    context: Context,
) {
    // A null URI returns early; no error is shown from here.
    val apkUri = model.downloadUpdateApk(info) ?: return
    runCatching {
        val launchedInstaller = context.startApkInstall(apkUri)
        if (!launchedInstaller) {
            model.showError(
                "Abilita l'installazione da questa app, poi ripeti l'aggiornamento.",
            )
        }
    }.onFailure { error ->
        model.showError(error.message ?: "Impossibile avviare l'installazione.")
    }
}
