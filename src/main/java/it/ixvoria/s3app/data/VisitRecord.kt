/*
 * Holds one visit entry and builds it from a JSONObject whose keys differ from the property names,
 * reading every field through lossyString.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class VisitRecord(
    val id: String,
    val visitDate: String,
    val salesperson: String,
    val salespersonCode: String,
    val company: String,
    val companyCode: String,
    val personMet: String,
    val note: String
) {
    companion object {
        /**
         * The display fields pass "-" as a second argument and note passes an empty string, while
         * id and the two code fields pass none and so take whatever lossyString does with one
         * argument.
         */
        fun fromJson(json: JSONObject): VisitRecord {
            return VisitRecord(
                id = json.lossyString("catId"),
                visitDate = json.lossyString("dataVisita", "-"),
                salesperson = json.lossyString("commerciale", "-"),
                salespersonCode = json.lossyString("commercialeCode"),
                company = json.lossyString("azienda", "-"),
                companyCode = json.lossyString("aziendaCode"),
                personMet = json.lossyString("personaInc", "-"),
                note = json.lossyString("note", "")
            )
        }
    }
}
