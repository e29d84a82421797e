/*
 * Expands the participant menu by setting its shared expanded flag to true.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingEditorOpenParticipantMenuAction(
    private val menuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpandedState.value = true
    }
}
