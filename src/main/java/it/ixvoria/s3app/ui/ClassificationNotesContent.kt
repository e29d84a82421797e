/*
 * Draws a client's classification and notes section: a bold heading, a spacer, then eight
 * DetailRows that read fields straight from the ClientDetail given at construction.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail

/**
 * Renders one client's classification and note fields as read-only rows. It needs no Context
 * because no row has an action.
 */
internal class ClassificationNotesContent(
    private val current: ClientDetail
) {

    /**
     * Emits its children into whatever layout invokes it, here the DetailCard in
     * ClassificationNotesCard, with no container of its own.
     */
    @Composable
    operator fun invoke() {
                // The heading reuses titleMedium and changes only the weight, to SemiBold.
                Text("Classifica e note", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.height(8.dp))
                // Rows appear in the order written. The first six labels are the field codes in
                // capitals, shown as they stand.
                DetailRow("CLA06", current.cla06, Icons.Filled.Description)
                DetailRow("CLA07", current.cla07, Icons.Filled.Description)
                DetailRow("CLA08", current.cla08, Icons.Filled.Description)
                DetailRow("CLA10", current.cla10, Icons.Filled.Description)
                DetailRow("TXT01", current.txt01, Icons.Filled.Description)
                DetailRow("TXT03", current.txt03, Icons.Filled.Description)
                // The two note rows have readable Italian labels, unlike the codes above; every
                // row uses the same Description icon.
                DetailRow("Note", current.note, Icons.Filled.Description)
                DetailRow("Note interne", current.internalNote, Icons.Filled.Description)
    }
}
