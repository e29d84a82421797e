/*
 * Strokes a sheet with a folded corner and three text lines into the given PathBuilder. The text
 * lines shorten downward, at 7.2, 5.4 and 3.7 units long.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object TicketTabIconPath : (PathBuilder) -> Unit {
    override fun invoke(builder: PathBuilder) {
        // Foglio con angolo ripiegato
        builder.moveTo(6.2f, 3.8f)
        builder.lineTo(14.4f, 3.8f)
        builder.lineTo(18.8f, 8.2f)
        builder.lineTo(18.8f, 20.2f)
        builder.lineTo(6.2f, 20.2f)
        builder.close()
        // This open stroke goes down from the cut corner and then right. Together with the
        // diagonal from (14.4, 3.8) to (18.8, 8.2), it forms the fold triangle.
        builder.moveTo(14.4f, 3.8f)
        builder.lineTo(14.4f, 8.2f)
        builder.lineTo(18.8f, 8.2f)
        // righe testo biglietto
        builder.moveTo(9.0f, 11.6f)
        builder.lineTo(16.2f, 11.6f)
        builder.moveTo(9.0f, 15.1f)
        builder.lineTo(14.4f, 15.1f)
        builder.moveTo(9.0f, 18.3f)
        builder.lineTo(12.7f, 18.3f)
    }
}
