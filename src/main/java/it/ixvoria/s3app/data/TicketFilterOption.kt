/*
 * Holds one ticket filter choice as a code and label, read from a JSON object.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class TicketFilterOption(val code: String, val label: String) {
    companion object {
        fun fromJson(json: JSONObject) = TicketFilterOption(
            code = json.lossyString("code"),
            label = json.lossyString("label", "-"),
        )
    }
}
