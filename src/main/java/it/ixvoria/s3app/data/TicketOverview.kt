/*
 * Builds the home page's two ticket counts from a JSON object; a null object, or a key for which
 * lossyInt yields null, leaves that count at 0.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

/**
 * The ticket counts of the home page, from the "overview" object of the ticket summary.
 */
data class TicketOverview(
    val recentNews: Int = 0,
    val plannedInterventions: Int = 0,
) {
    companion object {
        fun fromJson(json: JSONObject?): TicketOverview = TicketOverview(
            recentNews = json?.lossyInt("recentNews") ?: 0,
            plannedInterventions = json?.lossyInt("plannedInterventions") ?: 0,
        )
    }
}
