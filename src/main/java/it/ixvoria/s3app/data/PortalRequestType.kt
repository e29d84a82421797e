/*
 * Maps one request type record from the portal's short JSON keys, passing "-" to lossyString for
 * the description.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class PortalRequestType(
    val code: String,
    val description: String,
    val defaultUser: String,
) {
    companion object {
        fun fromJson(json: JSONObject): PortalRequestType = PortalRequestType(
            code = json.lossyString("tpo"),
            description = json.lossyString("des", "-"),
            defaultUser = json.lossyString("uteDft"),
        )
    }
}
