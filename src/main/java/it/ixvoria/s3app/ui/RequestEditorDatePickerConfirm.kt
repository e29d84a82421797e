/*
 * Confirm action for the request date picker: it writes the picked day into the draft's due date,
 * then closes the picker.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class RequestEditorDatePickerConfirm(
    private val datePickerState: DatePickerState,
    private val draftState: MutableState<RequestDraft>,
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // A null selection leaves the draft untouched.
        datePickerState.selectedDateMillis?.let { millis ->
            draftState.value = draftState.value.copy(dueDate = millisToLocalDate(millis))
        }
        showDatePickerState.value = false
    }
}
