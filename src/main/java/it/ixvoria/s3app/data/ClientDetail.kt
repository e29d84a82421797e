/*
 * Holds one client record as an immutable data class and builds it from a JSONObject. The
 * companion's fromJson fills every property from one JSON key through the lossyString and lossyInt
 * helpers. Which JSON field lands in which property is set only by the key list in that call.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

/**
 * Every property is a non-null String except offersCount and attachmentsCount, which are Int. The
 * properties cla06, cla07, cla08, cla10, txt01 and txt03 reuse their JSON key names as they stand.
 */
data class ClientDetail(
    val id: String,
    val code: String,
    val businessName: String,
    val type: String,
    val status: String,
    val erpCode: String,
    val agentCode: String,
    val subAgentCode: String,
    val paymentCode: String,
    val priceListCode: String,
    val address: String,
    val zipCode: String,
    val city: String,
    val province: String,
    val nation: String,
    val phone: String,
    val fax: String,
    val email: String,
    val email2: String,
    val pec: String,
    val shippingEmail: String,
    val shippingPec: String,
    val website: String,
    val vatNumber: String,
    val taxCode: String,
    val iban: String,
    val cla06: String,
    val cla07: String,
    val cla08: String,
    val cla10: String,
    val txt01: String,
    val txt03: String,
    val note: String,
    val internalNote: String,
    val offersCount: Int,
    val attachmentsCount: Int,
    val lastOfferDate: String
) {
    companion object {
        /**
         * Each constructor argument is named, so the mapping does not depend on the order of the
         * properties. Renaming a property leaves its JSON key unchanged, and changing a key string
         * changes which JSON field fills that property.
         */
        fun fromJson(json: JSONObject): ClientDetail {
            // Only code, businessName, type, status and nation pass a second argument to
            // lossyString: '-', '-', 'C', 'A' and 'IT'. The two counts go through lossyInt with a
            // key alone. lastOfferDate stays a String and is not parsed as a date.
            return ClientDetail(
                id = json.lossyString("idNome"),
                code = json.lossyString("catId", "-"),
                businessName = json.lossyString("ragSoc", "-"),
                type = json.lossyString("tipo", "C"),
                status = json.lossyString("stato", "A"),
                erpCode = json.lossyString("codCli"),
                agentCode = json.lossyString("codAge"),
                subAgentCode = json.lossyString("subAge"),
                paymentCode = json.lossyString("codPag"),
                priceListCode = json.lossyString("codLis"),
                address = json.lossyString("indiri"),
                zipCode = json.lossyString("cap"),
                city = json.lossyString("localita"),
                province = json.lossyString("prov"),
                nation = json.lossyString("nazione", "IT"),
                phone = json.lossyString("tel"),
                fax = json.lossyString("fax"),
                email = json.lossyString("email"),
                email2 = json.lossyString("email2"),
                pec = json.lossyString("pec"),
                shippingEmail = json.lossyString("emailSped"),
                shippingPec = json.lossyString("pecSped"),
                website = json.lossyString("url"),
                vatNumber = json.lossyString("pIva"),
                taxCode = json.lossyString("codFis"),
                iban = json.lossyString("iban"),
                cla06 = json.lossyString("cla06"),
                cla07 = json.lossyString("cla07"),
                cla08 = json.lossyString("cla08"),
                cla10 = json.lossyString("cla10"),
                txt01 = json.lossyString("txt01"),
                txt03 = json.lossyString("txt03"),
                note = json.lossyString("note"),
                internalNote = json.lossyString("noteInt"),
                offersCount = json.lossyInt("numOfferte"),
                attachmentsCount = json.lossyInt("numAtc"),
                lastOfferDate = json.lossyString("lastOfferDate")
            )
        }
    }
}
