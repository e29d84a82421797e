/*
 * Adapts Ticket's companion fromJson into a function value, returning whatever Ticket that parser
 * builds.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class TicketDashboardTicketsFromJson(private val companion: Ticket.Companion) : (JSONObject) -> Ticket {
    override fun invoke(json: JSONObject): Ticket {
        return companion.fromJson(json)
    }
}
