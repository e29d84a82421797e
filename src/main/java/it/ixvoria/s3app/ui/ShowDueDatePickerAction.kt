/*
 * Callback object that opens the due-date picker by setting its shared flag to true.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ShowDueDatePickerAction(
    private val showDueDatePicker: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showDueDatePicker.value = true
    }
}
