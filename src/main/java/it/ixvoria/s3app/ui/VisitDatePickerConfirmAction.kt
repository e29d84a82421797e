/*
 * Turns a confirmed date-picker choice into a date on the shared visit draft and then closes the
 * picker. The class is an invokable function value, so it can be passed wherever a plain `() ->
 * Unit` is expected.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState

internal class VisitDatePickerConfirmAction(
    private val state: DatePickerState,
    private val draft: MutableState<VisitDraft>,
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With no date selected, the draft keeps its previous date, but the picker still closes.
        state.selectedDateMillis?.let {
            draft.value =
                draft.value.copy(date = millisToLocalDate(it))
        }
        showDatePicker.value = false
    }
}
