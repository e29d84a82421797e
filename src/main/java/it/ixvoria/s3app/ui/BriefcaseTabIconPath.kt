/*
 * Draws an outline icon into a PathBuilder: a closed rectangle, an open handle with rounded
 * corners above it, a curve that sags across the body and a short vertical stroke at its middle.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object BriefcaseTabIconPath : (PathBuilder) -> Unit {
    override fun invoke(builder: PathBuilder) {
        builder.moveTo(4.5f, 8.4f)
        builder.lineTo(19.5f, 8.4f)
        builder.lineTo(19.5f, 19.2f)
        builder.lineTo(4.5f, 19.2f)
        builder.close()
        // The handle path is never closed, so it stays three-sided.
        builder.moveTo(9f, 8.4f)
        builder.lineTo(9f, 6.2f)
        builder.curveTo(9f, 5.4f, 9.6f, 4.8f, 10.4f, 4.8f)
        builder.lineTo(13.6f, 4.8f)
        builder.curveTo(14.4f, 4.8f, 15f, 5.4f, 15f, 6.2f)
        builder.lineTo(15f, 8.4f)
        builder.moveTo(4.5f, 12.2f)
        builder.curveTo(6.9f, 13.6f, 9.4f, 14.3f, 12f, 14.3f)
        builder.curveTo(14.6f, 14.3f, 17.1f, 13.6f, 19.5f, 12.2f)
        builder.moveTo(12f, 13.2f)
        builder.lineTo(12f, 15.4f)
    }

}
