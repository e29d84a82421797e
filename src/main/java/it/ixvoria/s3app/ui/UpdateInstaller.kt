/*
 * Starts installing a downloaded APK. If this app may not yet request package installs, it first
 * sends the user to the unknown-sources settings screen instead.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

fun Context.startApkInstall(apkUri: Uri): Boolean {
    if (!packageManager.canRequestPackageInstalls()) {
        val permissionIntent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:$packageName")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(permissionIntent)
        // Nothing is installed on this path; false tells the caller to try again after the user
        // grants access.
        return false
    }

    val installIntent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(apkUri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(installIntent)
    return true
}
