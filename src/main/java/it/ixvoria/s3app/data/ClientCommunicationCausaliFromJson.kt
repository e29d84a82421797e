/*
 * Exposes ClientCommunicationCausale's companion fromJson as a callable function, forwarding each
 * JSONObject unchanged and returning the parsed ClientCommunicationCausale.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClientCommunicationCausaliFromJson(private val companion: ClientCommunicationCausale.Companion) : (JSONObject) -> ClientCommunicationCausale {
    override fun invoke(json: JSONObject): ClientCommunicationCausale {
        return companion.fromJson(json)
    }
}
