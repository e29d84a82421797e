/*
 * Makes the ClientOffer companion usable as a function value; invoking it hands the JSONObject to
 * fromJson.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClientOffersFromJson(private val companion: ClientOffer.Companion) : (JSONObject) -> ClientOffer {
    override fun invoke(json: JSONObject): ClientOffer {
        return companion.fromJson(json)
    }
}
