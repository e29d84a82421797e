package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object HomeTabIconPath : (PathBuilder) -> Unit {
    override fun invoke(buildTabLineIcon: PathBuilder) {
        // Roof: an open peak at (12, 4.7) spanning x 3.8 to 20.2.
        buildTabLineIcon.moveTo(3.8f, 11.4f)
        buildTabLineIcon.lineTo(12f, 4.7f)
        buildTabLineIcon.lineTo(20.2f, 11.4f)
        // Walls start at y 10.6, below the roof line. The path is never closed, so the doorway
        // between x 9.8 and 14.2 stays open.
        buildTabLineIcon.moveTo(5.5f, 10.6f)
        buildTabLineIcon.lineTo(5.5f, 19.8f)
        buildTabLineIcon.lineTo(9.8f, 19.8f)
        buildTabLineIcon.lineTo(9.8f, 14.3f)
        buildTabLineIcon.lineTo(14.2f, 14.3f)
        buildTabLineIcon.lineTo(14.2f, 19.8f)
        buildTabLineIcon.lineTo(18.5f, 19.8f)
        buildTabLineIcon.lineTo(18.5f, 10.6f)
    }

}
