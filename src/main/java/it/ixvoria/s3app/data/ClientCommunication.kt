/*
 * Holds one client communication record decoded from a JSON object and tests it against free-text
 * search queries; fromJson builds the record, after which matchesSearch works only on its stored
 * strings.
 */
package it.ixvoria.s3app.data

import java.util.Locale

import org.json.JSONObject

data class ClientCommunication(
    val id: String,
    val aziendaCode: String,
    val azienda: String,
    val data: String,
    val oggetto: String,
    val persRif: String,
    val redattCode: String,
    val redatt: String,
    val tipInv: String,
    val tipoCom: String,
    val causaleCode: String,
    val causale: String,
    val note: String,
    val usrIns: String,
    val usrInsCode: String,
    val datIns: String,
    val usrMod: String,
    val usrModCode: String,
    val datMod: String,
    val timIns: String,
    val timMod: String,
    val attachmentsCount: Int,
) {
    /**
     * Matches the query against the listed fields only; id, the insert/modify dates and times and
     * attachmentsCount are not searched.
     */
    fun matchesSearch(query: String): Boolean {
        // Locale.ROOT keeps case folding independent of the device locale, e.g. "  NORD " becomes
        // "nord" on every device.
        val needle = query.trim().lowercase(Locale.ROOT)
        // An empty or whitespace-only query matches every record.
        if (needle.isBlank()) return true
        // Fields are joined with single spaces, so a needle can span two neighbours, e.g. "x y"
        // matches an azienda ending in "x" followed by an aziendaCode starting with "y".
        return listOf(
            azienda,
            aziendaCode,
            data,
            oggetto,
            persRif,
            redatt,
            redattCode,
            tipInv,
            tipoCom,
            causale,
            causaleCode,
            note,
            usrIns,
            usrInsCode,
            usrMod,
            usrModCode,
        ).joinToString(" ").lowercase(Locale.ROOT).contains(needle)
    }

    companion object {
        /**
         * Field names differ from JSON keys: id reads catId and attachmentsCount reads numAtc;
         * azienda, usrIns and usrMod pass "-" as an extra argument to lossyString.
         */
        fun fromJson(json: JSONObject): ClientCommunication =
            ClientCommunication(
                id = json.lossyString("catId"),
                aziendaCode = json.lossyString("aziendaCode"),
                azienda = json.lossyString("azienda", "-"),
                data = json.lossyString("data"),
                oggetto = json.lossyString("oggetto"),
                persRif = json.lossyString("persRif"),
                redattCode = json.lossyString("redattCode"),
                redatt = json.lossyString("redatt"),
                tipInv = json.lossyString("tipInv"),
                tipoCom = json.lossyString("tipoCom"),
                causaleCode = json.lossyString("causaleCode"),
                causale = json.lossyString("causale"),
                note = json.lossyString("note"),
                usrIns = json.lossyString("usrIns", "-"),
                usrInsCode = json.lossyString("usrInsCode"),
                datIns = json.lossyString("datIns"),
                usrMod = json.lossyString("usrMod", "-"),
                usrModCode = json.lossyString("usrModCode"),
                datMod = json.lossyString("datMod"),
                timIns = json.lossyString("timIns"),
                timMod = json.lossyString("timMod"),
                attachmentsCount = json.lossyInt("numAtc"),
            )
    }
}
