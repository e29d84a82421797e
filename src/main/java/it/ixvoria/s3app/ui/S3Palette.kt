/*
 * Exposes the top-level values from S3Warm to S3PriorityGreen as members of one object, so callers
 * write S3Palette.teal instead of the bare name.
 */
package it.ixvoria.s3app.ui

object S3Palette {
    val warm =
        S3Warm
    val teal =
        S3Teal
    val gold =
        S3Gold
    val slate =
        S3Slate
    val ink =
        S3Ink
    val softSky =
        S3SoftSky
    val softRose =
        S3SoftRose

    val priorityBlue =
        S3PriorityBlue
    val priorityYellow =
        S3PriorityYellow
    val priorityRed =
        S3PriorityRed
    val priorityGreen =
        S3PriorityGreen
}
