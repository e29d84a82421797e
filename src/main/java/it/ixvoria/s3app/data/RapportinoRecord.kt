/*
 * Maps one JSON object to a record for a single day's entry: identity, client and resource, job
 * codes, four time-of-day strings and three hour values. Each field is read through a lossy helper
 * under a JSON key that differs from the property name; for example, catId becomes id and timStr
 * becomes timeStart.
 */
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
         * Only client and resource pass an explicit "-" default, while the other strings and the
         * three hour values rely on each helper's own default. totalHours is taken from oreTotali
         * as given and is not computed as workHours plus travelHours.
         */
        fun fromJson(json: JSONObject): RapportinoRecord {
            return RapportinoRecord(
                id = json.lossyString("catId"),
                dayKey = json.lossyString("dataRapportoIso"),
                client = json.lossyString("cliente", "-"),
                resource = json.lossyString("risorsa", "-"),
                resourceCode = json.lossyString("risorsaCode"),
                note = json.lossyString("note"),
                commessa = json.lossyString("commessa"),
                sottocommessa = json.lossyString("sottocommessa"),
                timeStart = json.lossyString("timStr"),
                pauseStart = json.lossyString("pauStr"),
                pauseEnd = json.lossyString("pauEnd"),
                timeEnd = json.lossyString("timEnd"),
                workHours = json.lossyDouble("oreLavoro"),
                travelHours = json.lossyDouble("oreViaggio"),
                totalHours = json.lossyDouble("oreTotali"),
                tipoInt = json.lossyString("tipoInt"),
            )
        }
    }
}
