package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.PathBuilder

internal object CalendarTabIconPath : (PathBuilder) -> Unit {
    override fun invoke(buildTabLineIcon: PathBuilder) {
        // Ring tabs run from y 3.7 to 6.8, so they overlap the body's top edge at 6.4.
        buildTabLineIcon.moveTo(7.2f, 3.7f)
        buildTabLineIcon.lineTo(7.2f, 6.8f)
        buildTabLineIcon.moveTo(16.8f, 3.7f)
        buildTabLineIcon.lineTo(16.8f, 6.8f)
        // Header divider line.
        buildTabLineIcon.moveTo(4.8f, 8.4f)
        buildTabLineIcon.lineTo(19.2f, 8.4f)
        // Page body: a closed rectangle, drawn last.
        buildTabLineIcon.moveTo(5.7f, 6.4f)
        buildTabLineIcon.lineTo(18.3f, 6.4f)
        buildTabLineIcon.lineTo(18.3f, 20.1f)
        buildTabLineIcon.lineTo(5.7f, 20.1f)
        buildTabLineIcon.close()
    }

}
