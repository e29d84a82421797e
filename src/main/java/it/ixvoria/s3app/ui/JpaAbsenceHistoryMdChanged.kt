/*
 * Callback that stores a new md text and pushes ma forward so that it stays after md.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryMdChanged(
    private val md: MutableState<String>,
    private val ma: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        JpaAbsenceHistoryEditOwner.setMd(md, value)
        // Unparseable values count as 0. For example, md 600 and ma 600 make ma time(615), and two
        // unparseable values make ma time(540 + 15).
        if ((JpaInputConstraints.minutes(ma.value) ?: 0) <= (JpaInputConstraints.minutes(md.value) ?: 0)) JpaAbsenceHistoryEditOwner.setMa(ma, JpaInputConstraints.time((JpaInputConstraints.minutes(md.value) ?: 540) + 15))
    }
}
