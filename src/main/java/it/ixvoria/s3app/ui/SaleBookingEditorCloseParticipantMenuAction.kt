/*
 * Closes the participant dropdown by setting its shared expanded state back to false.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingEditorCloseParticipantMenuAction(
    private val menuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpandedState.value = false
    }
}
