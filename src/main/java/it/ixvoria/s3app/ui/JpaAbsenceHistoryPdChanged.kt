/*
 * Callback that stores a new pd text and pushes pa forward so that it stays after pd.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryPdChanged(
    private val pd: MutableState<String>,
    private val pa: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        JpaAbsenceHistoryEditOwner.setPd(pd, value)
        // Unparseable values count as 0. For example, pd 900 and pa 880 make pa time(915), and two
        // unparseable values make pa time(840 + 15).
        if ((JpaInputConstraints.minutes(pa.value) ?: 0) <= (JpaInputConstraints.minutes(pd.value) ?: 0)) JpaAbsenceHistoryEditOwner.setPa(pa, JpaInputConstraints.time((JpaInputConstraints.minutes(pd.value) ?: 840) + 15))
    }
}
