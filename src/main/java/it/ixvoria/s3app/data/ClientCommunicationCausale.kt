/*
 * Holds one causale code and its description, decoded from a JSON object whose keys codice and
 * descrizione map to code and description.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class ClientCommunicationCausale(
    val code: String,
    val description: String,
) {
    companion object {
        fun fromJson(json: JSONObject): ClientCommunicationCausale =
            ClientCommunicationCausale(
                code = json.lossyString("codice"),
                description = json.lossyString("descrizione"),
            )
    }
}
