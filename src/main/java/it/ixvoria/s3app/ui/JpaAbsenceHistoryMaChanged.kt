/*
 * Callback that passes each new text for ma to JpaAbsenceHistoryEditOwner.setMa.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryMaChanged(private val ma: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { JpaAbsenceHistoryEditOwner.setMa(ma, it) }
}
