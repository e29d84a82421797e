/*
 * Opens the date picker by setting its shared visibility flag to true.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingEditorOpenDatePickerAction(
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePickerState.value = true
    }
}
