package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate7(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Kept as a String, so leading zeros in the postal code survive.
        draftDelegate.value = draftDelegate.value.copy(cap = p1)
    }
}
