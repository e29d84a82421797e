/*
 * String callback that replaces the shared draft with a copy whose iban holds the given value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorIbanUpdate(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        draftDelegate.value = draftDelegate.value.copy(iban = value)
    }
}
