package it.ixvoria.s3app.data

import org.json.JSONObject

/**
 * Delegates to Ticket.fromJson unchanged; unlike loadClosedTickets, isClosed is not
 * forced.
 */
private class ClosedTicketListFromJson(private val companion: Ticket.Companion) : (JSONObject) -> Ticket {
    override fun invoke(json: JSONObject): Ticket {
        return companion.fromJson(json)
    }
}
