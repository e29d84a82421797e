/*
 * Handles a dismissed picker as a function value by clearing the shared visibility flag and
 * nothing more.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class VisitDatePickerDismissAction(private val showDatePicker: MutableState<Boolean>) :
    () -> Unit {
    /**
     * Closes the picker without touching the draft, so the date stays unchanged.
     */
    override fun invoke() {
        showDatePicker.value = false
    }

}
