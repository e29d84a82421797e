/*
 * Callback that passes each afternoon switch value, with its held state, to
 * JpaAbsenceHistoryEditOwner.setAfternoon.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryAfternoonToggle(private val afternoon: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = JpaAbsenceHistoryEditOwner.setAfternoon(afternoon, value)
}
