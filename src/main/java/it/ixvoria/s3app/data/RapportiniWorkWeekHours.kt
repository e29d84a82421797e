/*
 * Holds five daily hour values, lun to ven, each defaulting to 8.0, plus a hasCustomHours flag.
 * The companion's fromJson builds it from a JSON object and passes every day key through one
 * shared helper.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

/** Orari settimanali personalizzati. */
data class RapportiniWorkWeekHours(
    val hasCustomHours: Boolean = false,
    val lun: Double = 8.0,
    val mar: Double = 8.0,
    val mer: Double = 8.0,
    val gio: Double = 8.0,
    val ven: Double = 8.0
) {
    companion object {
        fun fromJson(json: JSONObject?): RapportiniWorkWeekHours {
            // A null object yields all defaults: hasCustomHours false and 8.0 for each day.
            if (json == null) return RapportiniWorkWeekHours()
            return RapportiniWorkWeekHours(
                hasCustomHours = json.lossyBoolean("hasCustomHours"),
                lun = fromJsonHours(json, "lun"),
                mar = fromJsonHours(json, "mar"),
                mer = fromJsonHours(json, "mer"),
                gio = fromJsonHours(json, "gio"),
                ven = fromJsonHours(json, "ven"),
            )
        }

        /**
         * A missing key and a JSON null both give 8.0 without calling lossyDouble; otherwise
         * lossyDouble also receives 8.0 as its fallback.
         */
        private fun fromJsonHours(json: JSONObject, key: String): Double =
            if (json.has(key) && !json.isNull(key)) json.lossyDouble(key, 8.0) else 8.0
    }
}
