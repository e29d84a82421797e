package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate5(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Each call produces a new ClientDraft instead of mutating the current one.
        draftDelegate.value = draftDelegate.value.copy(localita = p1)
    }
}
