/*
 * Presents the Ticket companion parser as a function value that returns fromJson's Ticket
 * unmodified.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class UnifiedOpenDeferredFromJson(private val companion: Ticket.Companion) : (JSONObject) -> Ticket {
    override fun invoke(json: JSONObject): Ticket {
        return companion.fromJson(json)
    }
}
