/*
 * Draws an open outline into a PathBuilder: a peaked roof line, then walls and a floor broken by a
 * raised notch in the middle; neither subpath is closed.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object HomeTabIconPath : (PathBuilder) -> Unit {
    override fun invoke(builder: PathBuilder) {
        builder.moveTo(3.8f, 11.4f)
        builder.lineTo(12f, 4.7f)
        builder.lineTo(20.2f, 11.4f)
        builder.moveTo(5.5f, 10.6f)
        builder.lineTo(5.5f, 19.8f)
        builder.lineTo(9.8f, 19.8f)
        builder.lineTo(9.8f, 14.3f)
        builder.lineTo(14.2f, 14.3f)
        builder.lineTo(14.2f, 19.8f)
        builder.lineTo(18.5f, 19.8f)
        builder.lineTo(18.5f, 10.6f)
    }

}
