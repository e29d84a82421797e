/*
 * Adapts the OfferAttachment companion's fromJson into a function value mapping one JSONObject to
 * an OfferAttachment.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClientAttachmentsFromJson(private val companion: OfferAttachment.Companion) : (JSONObject) -> OfferAttachment {
    override fun invoke(json: JSONObject): OfferAttachment {
        return companion.fromJson(json)
    }
}
