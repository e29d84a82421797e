package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.Color

/**
 * Gravity ids are strings, unlike the numeric status choice ids.
 */
internal data class TwprojectGravityChoice(
    val id: String,
    val label: String,
    val color: Color
)
