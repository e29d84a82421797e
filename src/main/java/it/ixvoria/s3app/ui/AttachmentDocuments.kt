/*
 * Decides how a downloaded attachment can be previewed, loads that preview off the main thread,
 * shows it in a full-screen dialog and hands the file to other apps. attachmentPreviewKind is the
 * one classifier that canPreviewInternally and loadAttachmentPreview both use, so supporting a new
 * type means changing the sets and its when. The dialog loads through AttachmentPreviewLoader each
 * time its document changes. On failure it shows a message, while its share and open actions stay
 * available.
 */
package it.ixvoria.s3app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import it.ixvoria.s3app.data.DownloadedAttachment
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Downloaded attachments (tickets, offers, clients, communications, assistant): the in-app preview
// of PDF, image and text files, and the hand-over to other apps through the FileProvider Uri.

private val previewImageTypes = setOf("png", "jpg", "jpeg", "gif", "bmp", "webp")
/**
 * A text/ MIME type counts as text even when the extension is not listed here.
 */
private val previewTextTypes = setOf("txt", "csv", "log", "md", "json", "xml")

/**
 * The portal may send a generic MIME type, so the file's extension counts as well.
 */
internal fun attachmentPreviewKind(document: DownloadedAttachment): AttachmentPreviewKind {
    // Both sides are lowercased with Locale.ROOT, so matching does not depend on the device
    // language.
    val mimeType = document.mimeType.lowercase(Locale.ROOT)
    val extension = document.file.extension.lowercase(Locale.ROOT)
    return when {
        // Checks run in order: PDF, then image, then text. A file "scan.PDF" sent as
        // application/octet-stream is a Pdf by its extension.
        mimeType == "application/pdf" || extension == "pdf" -> AttachmentPreviewKind.Pdf
        // The image/ prefix is stripped before the lookup: image/png leaves png, a match, while
        // image/svg+xml leaves svg+xml, so an .svg falls through to External.
        extension in previewImageTypes || mimeType.removePrefix("image/") in previewImageTypes -> AttachmentPreviewKind.Image
        // A "report.log" sent as application/octet-stream is Text by its extension.
        extension in previewTextTypes || mimeType.startsWith("text/") -> AttachmentPreviewKind.Text
        else -> AttachmentPreviewKind.External
    }
}

/**
 * True for Pdf, Image and Text.
 */
internal fun canPreviewInternally(document: DownloadedAttachment): Boolean =
    attachmentPreviewKind(document) != AttachmentPreviewKind.External

/**
 * Hands the file to the app that views its type; throws when no app can.
 */
internal fun openDocument(context: Context, document: DownloadedAttachment) {
    // The read grant lets the receiving app open the FileProvider Uri without access of its own to
    // this app's files.
    val intent = Intent(Intent.ACTION_VIEW)
        .setDataAndType(document.uri, document.mimeType)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The platform exception is replaced by one with an Italian message, so callers get that text
    // as its message.
    try {
        context.startActivity(intent)
    } catch (error: ActivityNotFoundException) {
        throw ActivityNotFoundException("Nessuna app compatibile disponibile.")
    }
}

internal fun shareDocument(context: Context, document: DownloadedAttachment) {
    // The Uri travels as EXTRA_STREAM with the same read grant as openDocument, through a chooser
    // titled "Condividi".
    val intent = Intent(Intent.ACTION_SEND)
        .setType(document.mimeType)
        .putExtra(Intent.EXTRA_STREAM, document.uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(intent, "Condividi"))
}

/**
 * Reads the file off the main thread: a PDF's first page drawn at the screen's width with the page
 * count, an image, or the text. Throws for a file that has no in-app preview.
 */
internal suspend fun loadAttachmentPreview(context: Context, document: DownloadedAttachment): AttachmentPreviewContent =
    withContext(Dispatchers.IO) {
        when (attachmentPreviewKind(document)) {
            // The nested use blocks close the page first, then the renderer, which also closes the
            // file descriptor it was given.
            AttachmentPreviewKind.Pdf ->
                PdfRenderer(ParcelFileDescriptor.open(document.file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
                    renderer.openPage(0).use { page ->
                        val width = maxOf(context.resources.displayMetrics.widthPixels, page.width)
                        // The height keeps the page's aspect ratio in integer math: a 612 x 792
                        // page on a 1080 px screen gives 1080 * 792 / 612 = 1397.
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        // A new bitmap starts transparent, so the page is drawn over white.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        // Only the first page is drawn; pageCount is kept for the count label.
                        AttachmentPreviewContent.Pdf(bitmap, renderer.pageCount)
                    }
                }
            // decodeFile returns null for a file it cannot decode, which becomes an error with an
            // Italian message.
            AttachmentPreviewKind.Image -> AttachmentPreviewContent.Image(
                BitmapFactory.decodeFile(document.file.path) ?: error("Immagine non leggibile.")
            )
            // readText loads the whole file into memory as UTF-8.
            AttachmentPreviewKind.Text -> AttachmentPreviewContent.Text(document.file.readText())
            // Throws instead of returning empty content, so a caller sees a failure for an
            // External file.
            AttachmentPreviewKind.External -> error("Anteprima non disponibile per questo tipo di file.")
        }
    }

/**
 * Full-screen preview; the top bar closes it, shares the file ("Condividi") or opens it in another
 * app ("Apri con…"). A file that can't be read shows a message, and both actions stay.
 */
@Composable
internal fun AttachmentPreviewDialog(
    document: DownloadedAttachment,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onOpen: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on document, so opening another file resets content and failed before its load.
    var content by remember(document) { mutableStateOf<AttachmentPreviewContent?>(null) }
    var failed by remember(document) { mutableStateOf(false) }
    // Any load failure sets failed; content stays null, which the list shows as the error card.
    LaunchedEffect(document) {
        runCatching { AttachmentPreviewLoader(context, document).load() }
            .onSuccess { content = it }
            .onFailure { failed = true }
    }
    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of taking the
    // default dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Scaffold(topBar = { AttachmentPreviewTopBar(document, onDismiss, onShare, onOpen) }) { padding ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A null content means the preview is still loading or has failed; failed decides
                // which.
                when (val preview = content) {
                    is AttachmentPreviewContent.Pdf -> {
                        item { AttachmentPreviewPageCountItem(preview) }
                        item { AttachmentPreviewFirstPageItem(preview) }
                    }
                    is AttachmentPreviewContent.Image -> item { AttachmentPreviewImageItem(preview) }
                    is AttachmentPreviewContent.Text -> item { AttachmentPreviewSelectableText(preview, rememberScrollState()) }
                    null -> item {
                        if (failed) ErrorCard("Anteprima non disponibile: usa \"Apri con…\".") else CircularProgressIndicator()
                    }
                }
            }
        }
    }
}
