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

/**
 * The To-Do statuses in the order of the list filter (9 open, 12 WIP, 10 done, 13 frozen, 11 aborted).
 */
internal val twprojectTodoStatusChoices = listOf(
    TwprojectStatusChoice(9, "Aperto", S3Palette.priorityBlue),
    TwprojectStatusChoice(12, "WIP", S3Palette.priorityYellow),
    TwprojectStatusChoice(10, "Done", S3Palette.priorityGreen),
    TwprojectStatusChoice(13, "Frozen", S3Palette.slate),
    TwprojectStatusChoice(11, "Aborted", S3Palette.priorityRed)
)
