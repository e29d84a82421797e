/*
 * Holds one room booking read from JSON. fromJson fills every field through the lossy readers and
 * upper-cases the room code, and participantCodes splits the raw code list again on each access.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

/**
 * Dates and times stay as the text read from JSON and are not parsed. For example,
 * partecipantiCodici "A;b, ,a" yields participantCodes ["A", "b"], keeping the first spelling of
 * each duplicate.
 */
data class SaleBooking(
    val id: Int,
    val codSala: String,
    val dataPrenotazione: String,
    val oraInizio: String,
    val oraFine: String,
    val note: String,
    val utenteInserimento: String,
    val utenteInserimentoCode: String,
    val utenteModifica: String,
    val utenteModificaCode: String,
    val partecipantiCodici: String,
    val dataInserimento: String,
    val dataModifica: String,
    val oraInserimento: String,
    val oraModifica: String
) {
    // Participant codes separated by ',' or ';', without blanks and case-insensitive duplicates
    val participantCodes: List<String>
        get() = partecipantiCodici
            .split(',', ';')
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase() }

    companion object {
        /**
         * Only codSala is normalised: it is upper-cased so that room codes match whatever their
         * case in the input. Every other string is stored as read.
         */
        fun fromJson(json: JSONObject): SaleBooking = SaleBooking(
            id = json.lossyInt("id"),
            codSala = json.lossyString("codSala").uppercase(),
            dataPrenotazione = json.lossyString("dataPrenotazione"),
            oraInizio = json.lossyString("oraInizio"),
            oraFine = json.lossyString("oraFine"),
            note = json.lossyString("note"),
            utenteInserimento = json.lossyString("utenteInserimento"),
            utenteInserimentoCode = json.lossyString("utenteInserimentoCode"),
            utenteModifica = json.lossyString("utenteModifica"),
            utenteModificaCode = json.lossyString("utenteModificaCode"),
            partecipantiCodici = json.lossyString("partecipantiCodici"),
            dataInserimento = json.lossyString("dataInserimento"),
            dataModifica = json.lossyString("dataModifica"),
            oraInserimento = json.lossyString("oraInserimento"),
            oraModifica = json.lossyString("oraModifica")
        )
    }
}
