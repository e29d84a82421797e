package it.ixvoria.s3app.data

import org.json.JSONObject

/** Documento a scheda giornaliera. */
data class RapportinoRecord(
    val id: String,
    val dayKey: String,
    val client: String,
    val resource: String,
    val resourceCode: String,
    val note: String,
    val commessa: String,
    val sottocommessa: String,
    val timeStart: String,
    val pauseStart: String,
    val pauseEnd: String,
    val timeEnd: String,
    val workHours: Double,
    val travelHours: Double,
    val totalHours: Double,
    val tipoInt: String,
) {
    companion object {
        /**
         * totalHours is taken as sent, not computed from workHours plus travelHours.
         */
        fun fromJson(json: JSONObject): RapportinoRecord {
            // Wire keys differ from property names, e.g. "timStr" feeds timeStart and "catId"
            // feeds id. Client and resource fall back to "-"; other strings use lossyString's own
            // default.
            return RapportinoRecord(
                id = lossyString(json, "catId"),
                dayKey = lossyString(json, "dataRapportoIso"),
                client = lossyString(json, "cliente", "-"),
                resource = lossyString(json, "risorsa", "-"),
                resourceCode = lossyString(json, "risorsaCode"),
                note = lossyString(json, "note"),
                commessa = lossyString(json, "commessa"),
                sottocommessa = lossyString(json, "sottocommessa"),
                timeStart = lossyString(json, "timStr"),
                pauseStart = lossyString(json, "pauStr"),
                pauseEnd = lossyString(json, "pauEnd"),
                timeEnd = lossyString(json, "timEnd"),
                workHours = lossyDouble(json, "oreLavoro"),
                travelHours = lossyDouble(json, "oreViaggio"),
                totalHours = lossyDouble(json, "oreTotali"),
                tipoInt = lossyString(json, "tipoInt"),
            )
        }
    }
}
