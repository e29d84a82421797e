/*
 * Shows a paperclip icon, a 6 dp gap and a label with the communication's attachment count, so a
 * count of 3 renders as "Allegati 3"; the caller places it inside a row.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientCommunication

internal class ClientCommunicationAttachmentsLabel(
    private val communication: ClientCommunication
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Icon(Icons.Filled.AttachFile, null)
        Spacer(Modifier.width(6.dp))
        // The count is put into the label text as it is, with no plural handling, so 0 shows
        // "Allegati 0".
        Text("Allegati ${communication.attachmentsCount}")
    }
}
