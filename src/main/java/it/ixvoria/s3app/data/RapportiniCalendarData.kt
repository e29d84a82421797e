/*
 * Parses one user's month of rapportino records, together with the month bounds, the dates marked
 * for manual verification and the work-week hours. The nested records and hours are handed to the
 * RapportinoRecord and RapportiniWorkWeekHours parsers.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class RapportiniCalendarData(
    val items: List<RapportinoRecord> = emptyList(),
    val monthKey: String = "",
    val monthStart: String = "",
    val monthEnd: String = "",
    val username: String = "",
    val manualVerificationDates: Set<String> = emptySet(),
    val workWeek: RapportiniWorkWeekHours = RapportiniWorkWeekHours(),
) {
    companion object {
        /**
         * Verification dates are trimmed, blank ones are dropped and duplicates are merged, so ["
         * x ", " ", "x"] becomes {"x"}. An absent array gives an empty set, while workWeek
         * receives the nested object even when it is null.
         */
        fun fromJson(json: JSONObject): RapportiniCalendarData = RapportiniCalendarData(
            items = json.optJSONArray("items").mapObjects(RapportinoRecord::fromJson),
            monthKey = json.lossyString("monthKey"),
            monthStart = json.lossyString("monthStart"),
            monthEnd = json.lossyString("monthEnd"),
            username = json.lossyString("username"),
            manualVerificationDates = json.optJSONArray("manualVerificationDates")?.let { array ->
                List(array.length()) { index -> array.optString(index) }
                    .map { item -> item.trim() }
                    .filter { item -> item.isNotBlank() }
                    .toSet()
            } ?: emptySet(),
            workWeek = RapportiniWorkWeekHours.fromJson(json.optJSONObject("workWeek")),
        )
    }
}
