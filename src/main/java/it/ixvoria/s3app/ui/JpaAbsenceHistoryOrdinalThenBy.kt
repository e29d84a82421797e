/*
 * Comparator that uses thenBy first and breaks its ties by ascending "ordinal", where a missing
 * ordinal counts as 0.
 */
package it.ixvoria.s3app.ui

import org.json.JSONObject

class JpaAbsenceHistoryOrdinalThenBy<T>(private val thenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int = thenBy.compare(a, b).takeIf { it != 0 } ?: compareValues((a as JSONObject).optInt("ordinal"), (b as JSONObject).optInt("ordinal"))
}
