/*
 * Dismiss callback for the date picker: it hides the picker and leaves the draft date untouched.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientCommunicationEditorDateDismiss(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}
