package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.Color

/**
 * Status ids are numeric, unlike the string gravity choice ids.
 */
internal data class TwprojectStatusChoice(
    val id: Int,
    val label: String,
    val color: Color
)
