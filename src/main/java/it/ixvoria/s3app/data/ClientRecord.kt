/*
 * Holds one client row built from a server JSON object. fromJson maps the short server keys onto
 * readable properties and passes "-" as the second argument for the name and address fields, and
 * "active" and "Attivo" for the status pair.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class ClientRecord(
    val id: String,
    val code: String,
    val businessName: String,
    val province: String,
    val city: String,
    val address: String,
    val country: String,
    val commercialeCode: String,
    val clientStatus: String,
    val clientStatusLabel: String,
    val offersCount: Int,
    val attachmentsCount: Int,
    val activeOffersCount: Int = 0
) {
    companion object {
        /**
         * id is read from "idnome" while code is read from "id". activeOffersCount is always set
         * here, so its constructor default of 0 applies only when a ClientRecord is built
         * directly.
         */
        fun fromJson(json: JSONObject): ClientRecord = ClientRecord(
            id = json.lossyString("idnome"),
            code = json.lossyString("id", "-"),
            businessName = json.lossyString("ragsoc", "-"),
            province = json.lossyString("prv", "-"),
            city = json.lossyString("loc", "-"),
            address = json.lossyString("ind", "-"),
            country = json.lossyString("stato", "-"),
            commercialeCode = json.lossyString("commercialeCode"),
            clientStatus = json.lossyString("clientStatus", "active"),
            clientStatusLabel = json.lossyString("clientStatusLabel", "Attivo"),
            activeOffersCount = json.lossyInt("numOfferteAperte"),
            offersCount = json.lossyInt("numOfferte"),
            attachmentsCount = json.lossyInt("numAtc")
        )
    }
}
