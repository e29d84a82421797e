/*
 * Presents Ticket's companion fromJson as a function value, passing each JSONObject through and
 * adding no field changes.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClosedTicketDashboardTicketsFromJson(private val companion: Ticket.Companion) : (JSONObject) -> Ticket {
    override fun invoke(json: JSONObject): Ticket {
        return companion.fromJson(json)
    }
}
