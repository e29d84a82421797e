/*
 * Builds the preview screen's top app bar, with the attachment's file name as a one-line title, a
 * back button that dismisses, and share and open-externally actions. The buttons only invoke the
 * callbacks the caller passes, so the bar holds no state of its own.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import it.ixvoria.s3app.data.DownloadedAttachment

/**
 * TopAppBar is marked experimental in Material3, so this opt-in is needed for the code to compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AttachmentPreviewTopBar(
    document: DownloadedAttachment,
    onDismiss: () -> Unit,
    onShare: () -> Unit,
    onOpenExternal: () -> Unit,
) {
    TopAppBar(
        title = {
            Text(
                document.fileName,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        navigationIcon = {
            IconButton(onClick = onDismiss) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Chiudi")
            }
        },
        actions = {
            IconButton(onClick = onShare) {
                Icon(Icons.Filled.Share, "Condividi")
            }
            IconButton(onClick = onOpenExternal) {
                Icon(Icons.AutoMirrored.Filled.OpenInNew, "Apri con…")
            }
        },
    )
}
