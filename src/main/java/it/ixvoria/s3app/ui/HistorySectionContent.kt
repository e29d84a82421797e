/*
 * Shows who inserted and who last modified a communication record, each on its own row with an
 * icon.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientCommunication

@Composable
internal fun HistorySectionContent(
    record: ClientCommunication,
) {
    // Each value joins the user, the formatted date and the raw time, separated by a middle dot
    // and a space.
    DetailRow(
        "Inserita da",
        "${record.usrIns} \u00b7 ${formatDisplayDate(record.datIns)} ${record.timIns}",
        Icons.Filled.Person,
    )
    DetailRow(
        "Modificata da",
        "${record.usrMod} \u00b7 ${formatDisplayDate(record.datMod)} ${record.timMod}",
        Icons.Filled.Edit,
    )
}
