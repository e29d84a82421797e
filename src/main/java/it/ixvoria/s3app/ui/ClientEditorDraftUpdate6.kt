package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate6(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Reads the draft at call time, so earlier edits to other fields are preserved.
        draftDelegate.value = draftDelegate.value.copy(prov = p1)
    }
}
