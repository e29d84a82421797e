/*
 * Reads portal JSON values leniently, converting between text, numbers and booleans instead of
 * throwing, and maps arrays of objects to lists.
 */
package it.ixvoria.s3app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Tolerant readers for the portal's JSON: a missing key or JSON null gives the default, a number
 * is read as text, a numeric string as a number.
 */
fun JSONObject.lossyString(key: String, default: String = ""): String {
    if (!has(key) || isNull(key)) return default
    // Whole doubles below 1e15 print without decimals: 42.0 gives "42", while 1.5 stays "1.5".
    // Text that is blank after trimming gives the default.
    val value = opt(key)
    return when (value) {
        is Double -> if (value % 1.0 == 0.0 && kotlin.math.abs(value) < 1e15) value.toLong().toString() else value.toString()
        else -> value.toString()
    }.trim().ifEmpty { default }
}

fun JSONObject.lossyDouble(key: String, default: Double = 0.0): Double {
    if (!has(key) || isNull(key)) return default
    return when (val value = opt(key)) {
        is Number -> value.toDouble()
        else -> value.toString().trim().replace(',', '.').toDoubleOrNull() ?: default
    }
}

fun JSONObject.lossyInt(key: String, default: Int = 0): Int {
    if (!has(key) || isNull(key)) return default
    // Text is tried as an integer, then as a decimal with a comma or point, and truncated: "3,7"
    // gives 3. Text that parses as neither gives the default.
    return when (val value = opt(key)) {
        is Number -> value.toInt()
        else -> value.toString().trim().let { it.toIntOrNull() ?: it.replace(',', '.').toDoubleOrNull()?.toInt() } ?: default
    }
}

fun JSONObject.lossyBoolean(key: String, default: Boolean = false): Boolean {
    if (!has(key) || isNull(key)) return default
    // Any nonzero number is true. Text is matched against Italian and English yes/no words
    // ignoring case; an empty string is false, and any other text gives the default.
    return when (val value = opt(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        else -> when (value.toString().trim().lowercase()) {
            "true", "1", "y", "s", "si", "sì", "yes" -> true
            "false", "0", "n", "no", "" -> false
            else -> default
        }
    }
}

/** Maps the objects of an array, skipping entries that are not objects; a null array gives an empty list. */
fun <T> JSONArray?.mapObjects(transform: (JSONObject) -> T): List<T> {
    if (this == null) return emptyList()
    // optJSONObject yields null for entries that are not objects, so mapNotNull drops them; a
    // transform returning null also drops its entry.
    return (0 until length()).mapNotNull { index -> optJSONObject(index)?.let(transform) }
}

fun JSONArray?.toTicketFilterOptions(): List<TicketFilterOption> = mapObjects(TicketFilterOption::fromJson)
