/*
 * Sorts JSONObject items by their "date" string, greatest string first; non-JSONObject items fail
 * the cast.
 */
package it.ixvoria.s3app.ui

import org.json.JSONObject

class JpaAbsenceHistoryDateDescending<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as JSONObject).getString("date"), (a as JSONObject).getString("date"))
}
