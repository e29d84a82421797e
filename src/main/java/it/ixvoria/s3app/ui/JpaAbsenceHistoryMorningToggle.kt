/*
 * Callback that passes each morning switch value, with its held state, to
 * JpaAbsenceHistoryEditOwner.setMorning.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryMorningToggle(private val morning: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = JpaAbsenceHistoryEditOwner.setMorning(morning, value)
}
