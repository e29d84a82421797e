/*
 * Turns the ClientCommunication companion parser into a (JSONObject) -> ClientCommunication
 * function that forwards its argument to fromJson.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClientCommunicationsFromJson(private val companion: ClientCommunication.Companion) : (JSONObject) -> ClientCommunication {
    override fun invoke(json: JSONObject): ClientCommunication {
        return companion.fromJson(json)
    }
}
