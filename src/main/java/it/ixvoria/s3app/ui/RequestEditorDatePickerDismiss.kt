/*
 * Dismiss action for the request date picker: it hides the picker and leaves the draft untouched.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class RequestEditorDatePickerDismiss(
    private val showDatePickerState: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showDatePickerState.value = false
    }
}
