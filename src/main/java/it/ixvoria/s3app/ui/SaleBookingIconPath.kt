/*
 * Strokes a calendar-like outline into the given PathBuilder. It draws two ring marks, a rounded
 * card, a header divider, two text lines and a closed small square. Only the card and the square
 * are closed subpaths.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object SaleBookingIconPath : (PathBuilder) -> Unit {
    override fun invoke(builder: PathBuilder) {
        // Calendario con anelli e intestazione
        builder.moveTo(7.2f, 3.45f)
        builder.lineTo(7.2f, 6.45f)
        builder.moveTo(16.8f, 3.45f)
        builder.lineTo(16.8f, 6.45f)

        // Each corner is a cubic curve spanning 1.25 units both ways, e.g. from 18.5 to 19.75
        // across and from 6.05 to 7.3 down.
        builder.moveTo(5.5f, 6.05f)
        builder.lineTo(18.5f, 6.05f)
        builder.curveTo(19.3f, 6.05f, 19.75f, 6.5f, 19.75f, 7.3f)
        builder.lineTo(19.75f, 18.45f)
        builder.curveTo(19.75f, 19.25f, 19.3f, 19.7f, 18.5f, 19.7f)
        builder.lineTo(5.5f, 19.7f)
        builder.curveTo(4.7f, 19.7f, 4.25f, 19.25f, 4.25f, 18.45f)
        builder.lineTo(4.25f, 7.3f)
        builder.curveTo(4.25f, 6.5f, 4.7f, 6.05f, 5.5f, 6.05f)
        builder.close()

        // The divider runs 4.5 to 19.5, just inside the card edges at 4.25 and 19.75.
        builder.moveTo(4.5f, 9.05f)
        builder.lineTo(19.5f, 9.05f)

        // Righe di testo e piccolo riquadro
        builder.moveTo(8.15f, 12.45f)
        builder.lineTo(15.85f, 12.45f)
        builder.moveTo(8.15f, 15.75f)
        builder.lineTo(13.25f, 15.75f)
        // The square is 2.9 units on each side, from 15.2 to 18.1 and from 14.1 to 17.0.
        builder.moveTo(15.2f, 14.1f)
        builder.lineTo(18.1f, 14.1f)
        builder.lineTo(18.1f, 17.0f)
        builder.lineTo(15.2f, 17.0f)
        builder.close()
    }
}
