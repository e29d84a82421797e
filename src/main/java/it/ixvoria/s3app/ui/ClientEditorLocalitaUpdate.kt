/*
 * String callback that replaces the shared draft with a copy whose localita holds the given value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorLocalitaUpdate(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        draftDelegate.value = draftDelegate.value.copy(localita = value)
    }
}
