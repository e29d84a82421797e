/*
 * Renders a client's business name, code and attachment count as three labelled rows with icons.
 * The rows sit inside a "Cliente" section and form one item of a lazy list.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable

import it.ixvoria.s3app.data.ClientDetail

@Composable
internal fun LazyItemScope.ClientItemContent(client: ClientDetail) {
    DetailSection("Cliente") {
        DetailRow("Ragione sociale", client.businessName, Icons.Filled.People)
        DetailRow("Codice", client.code, Icons.Filled.Description)
        DetailRow("Allegati", client.attachmentsCount.toString(), Icons.Filled.AttachFile)
    }
}
