/*
 * Delegates to Ticket's companion fromJson, leaving the parsed Ticket's fields exactly as that
 * parser sets them.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class UnifiedClosedDeferredFromJson(private val companion: Ticket.Companion) : (JSONObject) -> Ticket {
    override fun invoke(json: JSONObject): Ticket {
        return companion.fromJson(json)
    }
}
