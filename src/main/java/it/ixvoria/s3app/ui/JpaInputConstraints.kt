package it.ixvoria.s3app.ui

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale

object JpaInputConstraints {
    /**
     * STRICT rejects impossible dates such as 31/02. The pattern uses uuuu because STRICT with
     * yyyy would also need an era.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("dd/MM/uuuu")
        .withResolverStyle(ResolverStyle.STRICT)

    /**
     * Returns null instead of throwing on any bad format or impossible date.
     */
    fun date(value: String): LocalDate? =
        runCatching { LocalDate.parse(value, dateFormat) }.getOrNull()

    // Accepts "HH:mm" only on quarter hours; returns minutes since midnight.
    fun minutes(value: String): Int? {
        // Exactly two digits on each side, so "9:00" is rejected.
        if (!value.matches(Regex("^\\d{2}:\\d{2}$"))) return null
        val hour = value.substring(0, 2).toIntOrNull() ?: return null
        val minute = value.substring(3, 5).toIntOrNull() ?: return null
        if (hour !in 0..23 || minute !in listOf(0, 15, 30, 45)) return null
        return hour * 60 + minute
    }

    fun time(minutes: Int): String =
        String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60)

    fun options(minimum: Int, maximum: Int): List<String> =
        (minimum..maximum step 15).map { time(it) }

    fun range(value: String, otherValue: String, minStart: Int, maxEnd: Int, defaultStart: Int, defaultEnd: Int): Pair<String, String> {
        // Needs maxEnd - minStart >= 15, otherwise coerceIn throws. The start keeps room for one
        // quarter before maxEnd.
        val fromMinutes = (minutes(value) ?: defaultStart).coerceIn(minStart, maxEnd - 15)
        // The end is at least 15 minutes after the start. With minStart 480 and maxEnd 1080, the
        // pair "17:45" to "09:00" becomes "17:45" to "18:00".
        val toMinutes = (minutes(otherValue) ?: defaultEnd).coerceIn(fromMinutes + 15, maxEnd)
        return time(fromMinutes) to time(toMinutes)
    }
}
