/*
 * Parses an update manifest JSON object into a version, download URL, release notes and mandatory
 * flag. Each field accepts several alternative key names, tried in order until a non-blank value
 * is found. A manifest without a positive version code or a download URL is rejected.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val releaseNotes: String,
    val mandatory: Boolean,
) {
    companion object {
        fun fromJson(json: JSONObject): AppUpdateInfo {
            // A non-positive camelCase value falls back to the snake_case key, so versionCode 0
            // with version_code 12 gives 12.
            val versionCode = json.lossyInt("versionCode").takeIf { it > 0 }
                ?: json.lossyInt("version_code")
            // If neither name key gives a value, the version code is used as text, for example
            // "12".
            val versionName = json.lossyString("versionName").ifBlank {
                json.lossyString("version_name")
            }.ifBlank { versionCode.toString() }
            val apkUrl = json.lossyString("apkUrl").ifBlank {
                json.lossyString("apk_url")
            }.ifBlank {
                json.lossyString("downloadUrl")
            }.ifBlank {
                json.lossyString("url")
            }
            val releaseNotes = json.lossyString("releaseNotes").ifBlank {
                json.lossyString("release_notes")
            }.ifBlank {
                json.lossyString("notes")
            }.ifBlank {
                json.lossyString("changelog")
            }
            val mandatory = json.lossyBoolean("mandatory") || json.lossyBoolean("required")

            // error throws IllegalStateException, so callers must catch it to handle a malformed
            // manifest.
            if (versionCode <= 0 || apkUrl.isBlank()) {
                error("Manifest aggiornamento non valido.")
            }

            return AppUpdateInfo(
                versionCode = versionCode,
                versionName = versionName,
                apkUrl = apkUrl,
                releaseNotes = releaseNotes,
                mandatory = mandatory,
            )
        }
    }
}
