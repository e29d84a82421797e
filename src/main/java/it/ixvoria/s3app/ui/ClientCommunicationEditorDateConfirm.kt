/*
 * Confirm callback for the date picker: it stores the selected date into the draft, then hides the
 * picker.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class ClientCommunicationEditorDateConfirm(
    private val state: DatePickerState,
    private val draft: MutableState<ClientCommunicationDraft>,
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // If no date is selected, the draft stays unchanged, but the picker still closes below.
        state.selectedDateMillis?.let { millis ->
            draft.value = draft.value.copy(date = millisToLocalDate(millis))
        }
        showDatePicker.value = false
    }
}
