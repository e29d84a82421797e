/*
 * Holds ticket counts and average resolution hours, parsed from snake_case JSON fields and
 * defaulting to zero.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class TicketSummary(
    val openCount: Int = 0,
    val closedCount: Int = 0,
    val avgResolutionHours: Double = 0.0,
) {
    companion object {
        fun fromJson(json: JSONObject) = TicketSummary(
            openCount = json.lossyInt("open_count"),
            closedCount = json.lossyInt("closed_count"),
            avgResolutionHours = json.lossyDouble("avg_resolution_hours"),
        )
    }
}
