/*
 * String callback that replaces the shared draft with a copy whose email holds the given value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorEmailUpdate(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        draftDelegate.value = draftDelegate.value.copy(email = value)
    }
}
