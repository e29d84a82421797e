/*
 * Adapts the OfferAttachment companion into a JSONObject-to-OfferAttachment function; the result
 * comes entirely from its fromJson.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class OfferAttachmentsFromJson(private val companion: OfferAttachment.Companion) : (JSONObject) -> OfferAttachment {
    override fun invoke(json: JSONObject): OfferAttachment {
        return companion.fromJson(json)
    }
}
