/*
 * Builds the navigation tab icons once, as top-level values created when this file's class is
 * first loaded. Five of them come from the *IconPath drawings through buildTabLineIcon, so they
 * share one stroke style, and the hand icon is taken from the Material outlined set.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PanTool
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * Builds a 24x24 line icon from one of the *IconPath drawings: stroked, not filled, so Icon's tint
 * colours the lines.
 */
private fun buildTabLineIcon(name: String, drawing: (PathBuilder) -> Unit): ImageVector =
    ImageVector.Builder(name = name, defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f)
        .path(
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            pathBuilder = drawing,
        )
        .build()

/**
 * Each icon passes its name to ImageVector.Builder; the stroke width, caps and joins all come from
 * buildTabLineIcon, so changing them there changes every tab icon.
 */
val HomeTabIcon: ImageVector = buildTabLineIcon("HomeTab", HomeTabIconPath)
val TicketTabIcon: ImageVector = buildTabLineIcon("TicketTab", TicketTabIconPath)
val CalendarTabIcon: ImageVector = buildTabLineIcon("CalendarTab", CalendarTabIconPath)
val BriefcaseTabIcon: ImageVector = buildTabLineIcon("BriefcaseTab", BriefcaseTabIconPath)
val saleBookingIcon: ImageVector = buildTabLineIcon("SaleBooking", SaleBookingIconPath)

// No drawing of the hand ships with the app: the material outlined hand stands in for it.
val TwprojectHandTabIcon: ImageVector = Icons.Outlined.PanTool
