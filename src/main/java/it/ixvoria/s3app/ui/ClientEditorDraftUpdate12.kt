package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate12(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Replaces the whole draft so the state sees a new value; other fields stay unchanged.
        draftDelegate.value = draftDelegate.value.copy(noteInt = p1)
    }
}
