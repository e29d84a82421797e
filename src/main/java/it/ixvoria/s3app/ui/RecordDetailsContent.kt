/*
 * Shows a client communication's details as DetailRow entries: client, subject, formatted date
 * and, when present, causale.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientCommunication

internal class RecordDetailsContent(private val record: ClientCommunication) {
    @Composable
    operator fun invoke() {
        DetailRow("Cliente", record.azienda, Icons.Filled.Work)
        // A blank subject is shown as a placeholder rather than an empty value.
        DetailRow("Oggetto", record.oggetto.ifBlank { "(senza oggetto)" }, Icons.Filled.Description)
        DetailRow("Data", formatDisplayDate(record.data), Icons.Filled.CalendarMonth)
        // Unlike the other rows, the causale row is left out entirely when it is blank or
        // whitespace-only.
        if (record.causale.isNotBlank()) DetailRow("Causale", record.causale, Icons.Filled.Email)
    }
}
