/*
 * Action that opens the visit editor's date picker by setting its visibility flag to true.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class VisitEditorOpenDatePicker(
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDatePickerState.value = true
    }
}
