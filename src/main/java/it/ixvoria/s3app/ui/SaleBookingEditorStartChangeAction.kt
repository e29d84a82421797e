/*
 * Stores typed start-time text, truncating rather than rejecting longer input: "09:300" becomes
 * "09:30".
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingEditorStartChangeAction(
    private val startState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Keep at most five characters (HH:mm)
        startState.value = value.take(5)
    }
}
