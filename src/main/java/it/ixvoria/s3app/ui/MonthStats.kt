/*
 * Counts days and reports and sums hours; every field defaults to zero, so MonthStats() is empty.
 */
package it.ixvoria.s3app.ui

internal data class MonthStats(
    val okDays: Int = 0,
    val underDays: Int = 0,
    val missingDays: Int = 0,
    val reports: Int = 0,
    val totalHours: Double = 0.0,
)
