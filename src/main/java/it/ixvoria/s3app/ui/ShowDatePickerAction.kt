/*
 * No-argument callback that sets the shared date-picker flag to true and never resets it.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ShowDatePickerAction(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = true
    }
}
