/*
 * Draws the inside of a date button: a fixed-size calendar icon, a gap, and the current date
 * passed through formatDisplayDate.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SaleBookingEditorDateButtonContent(private val dateState: MutableState<String>) {
    /**
     * Content is a RowScope extension, so callers must invoke it within a row content lambda.
     */
    @Composable
    fun RowScope.Content() {
        Icon(Icons.Filled.DateRange, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        // Reading dateState here recomposes the text whenever that shared state changes.
        Text(formatDisplayDate(dateState.value))
    }
}
