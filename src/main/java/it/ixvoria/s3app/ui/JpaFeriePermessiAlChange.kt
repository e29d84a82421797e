/*
 * Handles a new end date by parsing it and the current start date with JpaInputConstraints.date,
 * then storing the end date in al in the Italian format.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import java.time.format.DateTimeFormatter

internal class JpaFeriePermessiAlChange(
    private val italianDateFormatter: DateTimeFormatter,
    private val dal: MutableState<String>,
    private val al: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val dalDate = JpaInputConstraints.date(getJpaFeriePermessiDal(dal))
        val alDate = JpaInputConstraints.date(value)
        // If either string fails to parse, al keeps its previous value.
        if (dalDate != null && alDate != null) {
            // An end before the start is raised to the start: an end on the 2nd with a start on
            // the 5th stores the 5th.
            val safeDate = if (alDate.isBefore(dalDate)) dalDate else alDate
            setJpaFeriePermessiAl(al, safeDate.format(italianDateFormatter))
        }
    }
}
