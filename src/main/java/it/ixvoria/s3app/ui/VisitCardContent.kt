/*
 * Renders the body of one visit card: the company in semibold title style, then the salesperson
 * and the formatted date in the muted on-surface-variant colour, then the note only when it holds
 * text.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.VisitRecord

internal class VisitCardContent(
    private val visit: VisitRecord,
) {
    @Composable
    operator fun invoke() {
        Text(visit.company, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Text(visit.salesperson, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(8.dp))
        Text(formatDisplayDate(visit.visitDate), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // A note of only spaces counts as blank, so neither the note nor its 6 dp gap is drawn; a
        // long note stops at three lines with an ellipsis.
        if (visit.note.isNotBlank()) {
            Spacer(Modifier.height(6.dp))
            Text(visit.note, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 3, overflow = TextOverflow.Ellipsis)
        }
    }
}
