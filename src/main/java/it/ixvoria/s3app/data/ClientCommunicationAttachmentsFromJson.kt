/*
 * Wraps the OfferAttachment companion so its fromJson parser can be passed where a
 * JSONObject-to-OfferAttachment function is expected.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClientCommunicationAttachmentsFromJson(private val companion: OfferAttachment.Companion) : (JSONObject) -> OfferAttachment {
    override fun invoke(json: JSONObject): OfferAttachment {
        return companion.fromJson(json)
    }
}
