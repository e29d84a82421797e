/*
 * Removes a participant code from the shared list, ignoring letter case.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingEditorRemoveParticipantAction(
    private val participantsState: MutableState<List<String>>,
    private val code: String
) : () -> Unit {
    override fun invoke() {
        val current = participantsState.value
        // Every match is dropped, so ["AB", "ab"] minus "Ab" leaves an empty list.
        participantsState.value = current.filterNot { it.equals(code, ignoreCase = true) }
    }
}
