package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate2(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Input is stored as typed; an empty string is kept, not treated as absent.
        draftDelegate.value = draftDelegate.value.copy(codCli = p1)
    }
}
