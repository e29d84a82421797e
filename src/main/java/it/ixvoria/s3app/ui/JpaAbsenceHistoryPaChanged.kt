/*
 * Callback that passes each new text for pa to JpaAbsenceHistoryEditOwner.setPa.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryPaChanged(private val pa: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) { JpaAbsenceHistoryEditOwner.setPa(pa, it) }
}
