/*
 * Pairs a count with colors; defaults are zero and empty.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.Color

data class SaleBookingWeekDaySummary(
    val count: Int = 0,
    val colors: List<Color> = emptyList()
)
