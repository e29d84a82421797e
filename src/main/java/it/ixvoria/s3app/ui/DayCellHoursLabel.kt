/*
 * Draws a day cell's hours as one small, bold, centred label in the cell's hour colour.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun DayCellHoursLabel(visuals: DayCellVisuals, hoursLabel: String) {
    // With soft wrap off and one line allowed, text wider than the cell minus 4 dp on each side
    // ends in an ellipsis instead of making the cell taller.
    Text(
        text = hoursLabel,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 3.dp),
        style = MaterialTheme.typography.labelSmall.copy(
            fontWeight = FontWeight.Bold
        ),
        color = visuals.hourColor,
        textAlign = TextAlign.Center,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis
    )
}
