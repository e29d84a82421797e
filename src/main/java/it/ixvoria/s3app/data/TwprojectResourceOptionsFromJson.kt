/*
 * Turns TicketFilterOption's companion fromJson into a (JSONObject) -> TicketFilterOption
 * function, forwarding each object as is to the parser.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class TwprojectResourceOptionsFromJson(private val companion: TicketFilterOption.Companion) : (JSONObject) -> TicketFilterOption {
    override fun invoke(json: JSONObject): TicketFilterOption {
        return companion.fromJson(json)
    }
}
