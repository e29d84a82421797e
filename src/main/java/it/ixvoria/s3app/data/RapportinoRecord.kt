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
        fun fromJson(j: JSONObject): RapportinoRecord {
            val dk = lossyString(j, "dataRapportoIso")
            // Wire keys differ from property names, e.g. "timStr" feeds timeStart and "catId"
            // feeds id. Client and resource fall back to "-"; other strings use lossyString's own
            // default.
            return RapportinoRecord(
                id = lossyString(j, "catId"),
                dayKey = dk,
                client = lossyString(j, "cliente", "-"),
                resource = lossyString(j, "risorsa", "-"),
                resourceCode = lossyString(j, "risorsaCode"),
                note = lossyString(j, "note"),
                commessa = lossyString(j, "commessa"),
                sottocommessa = lossyString(j, "sottocommessa"),
                timeStart = lossyString(j, "timStr"),
                pauseStart = lossyString(j, "pauStr"),
                pauseEnd = lossyString(j, "pauEnd"),
                timeEnd = lossyString(j, "timEnd"),
                workHours = lossyDouble(j, "oreLavoro"),
                travelHours = lossyDouble(j, "oreViaggio"),
                totalHours = lossyDouble(j, "oreTotali"),
                tipoInt = lossyString(j, "tipoInt"),
            )
        }
    }
}
