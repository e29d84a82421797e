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
        fun fromJson(j: JSONObject?): RapportiniWorkWeekHours {
            // A null object yields all defaults: no custom hours and 8.0 for every weekday.
            if (j == null) return RapportiniWorkWeekHours()
            return RapportiniWorkWeekHours(
                hasCustomHours = lossyBoolean(j, "hasCustomHours"),
                lun = fromJsonHours(j, "lun"),
                mar = fromJsonHours(j, "mar"),
                mer = fromJsonHours(j, "mer"),
                gio = fromJsonHours(j, "gio"),
                ven = fromJsonHours(j, "ven"),
            )
        }

        /**
         * A missing or JSON-null key gives 8.0 without calling lossyDouble; otherwise 8.0 is
         * passed as its fallback.
         */
        private fun fromJsonHours(j: JSONObject, key: String): Double =
            if (j.has(key) && !j.isNull(key)) lossyDouble(j, key, 8.0) else 8.0
    }
}
