/*
 * Groups three Compose colors into one value, which as a data class compares by content.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.Color

internal data class DayCellVisuals(
    val container: Color,
    val border: Color,
    val hourColor: Color,
)
