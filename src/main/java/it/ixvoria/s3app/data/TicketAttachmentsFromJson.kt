/*
 * Wraps the OfferAttachment companion, so this function yields OfferAttachment instances produced
 * directly by its fromJson.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class TicketAttachmentsFromJson(private val companion: OfferAttachment.Companion) : (JSONObject) -> OfferAttachment {
    override fun invoke(json: JSONObject): OfferAttachment {
        return companion.fromJson(json)
    }
}
