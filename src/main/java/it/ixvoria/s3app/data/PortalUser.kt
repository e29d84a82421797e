/*
 * Builds a PortalUser from the JSON keys codice and nome, passing "-" to lossyString for the name.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class PortalUser(
    val code: String,
    val name: String,
) {
    companion object {
        fun fromJson(json: JSONObject): PortalUser = PortalUser(
            code = json.lossyString("codice"),
            name = json.lossyString("nome", "-"),
        )
    }
}
