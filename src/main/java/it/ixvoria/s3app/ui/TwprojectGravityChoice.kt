/*
 * Pairs each gravity id with an Italian label and a display color. The list runs in the order of
 * the ids' numeric prefixes, from low to blocking.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.Color

internal data class TwprojectGravityChoice(
    val id: String,
    val label: String,
    val color: Color
)

internal val twprojectGravityChoices = listOf(
    TwprojectGravityChoice("01_GRAVITY_LOW", "Bassa", S3Palette.priorityGreen),
    TwprojectGravityChoice("02_GRAVITY_MEDIUM", "Media", S3Palette.priorityBlue),
    TwprojectGravityChoice("03_GRAVITY_HIGH", "Alta", S3Palette.priorityYellow),
    TwprojectGravityChoice("04_GRAVITY_CRITICAL", "Critica", S3Palette.priorityRed),
    TwprojectGravityChoice("05_GRAVITY_BLOCK", "Bloccante", S3Palette.warm)
)
