/*
 * Draws an outline icon into a PathBuilder: two short vertical ticks at the top, a closed
 * rectangle body, and a horizontal line across it just below its top edge.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object CalendarTabIconPath : (PathBuilder) -> Unit {
    override fun invoke(builder: PathBuilder) {
        builder.moveTo(7.2f, 3.7f)
        builder.lineTo(7.2f, 6.8f)
        builder.moveTo(16.8f, 3.7f)
        builder.lineTo(16.8f, 6.8f)
        builder.moveTo(4.8f, 8.4f)
        builder.lineTo(19.2f, 8.4f)
        builder.moveTo(5.7f, 6.4f)
        builder.lineTo(18.3f, 6.4f)
        builder.lineTo(18.3f, 20.1f)
        builder.lineTo(5.7f, 20.1f)
        builder.close()
    }

}
