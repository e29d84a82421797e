/*
 * Builds an immutable client offer from a JSON object, reading every field through the lossy
 * helpers; for the number, description, type, inserter and date it tries a second key when the
 * first one yields a blank string.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class ClientOffer(
    val offerId: String,
    val offerNumber: String,
    val description: String,
    val type: String,
    val insertedBy: String,
    val status: String,
    val date: String,
    val amountHd: Double,
    val amountSw: Double,
    val amountSe: Double,
    val attachmentsCount: Int
) {
    companion object {
        fun fromJson(json: JSONObject): ClientOffer {
            return ClientOffer(
                offerId = json.lossyString("id"),
                offerNumber = json.lossyString("numOfferta").ifBlank { json.lossyString("id", "-") },
                description = json.lossyString("descrizione").ifBlank { json.lossyString("descr", "-") },
                type = json.lossyString("tipo").ifBlank { json.lossyString("tpo", "-") },
                insertedBy = json.lossyString("usrIns").ifBlank { json.lossyString("inseritoDa", "-") },
                status = json.lossyString("stato", "-"),
                date = json.lossyString("data").ifBlank { json.lossyString("dtOff", "-") },
                amountHd = json.lossyDouble("amountHd"),
                amountSw = json.lossyDouble("amountSw"),
                amountSe = json.lossyDouble("amountSe"),
                attachmentsCount = json.lossyInt("attachmentsCount")
            )
        }
    }
}
