package it.ixvoria.s3app.data

import android.net.Uri
import java.io.File

/**
 * A file downloaded to the app's cache; uri is its FileProvider content Uri, for other apps.
 */
data class DownloadedAttachment(
    val fileName: String,
    val file: File,
    val uri: Uri,
    val mimeType: String,
)
