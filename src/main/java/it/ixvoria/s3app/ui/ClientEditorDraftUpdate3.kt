package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate3(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // Only pec changes; copy carries every other draft field over unchanged.
        draftDelegate.value = draftDelegate.value.copy(pec = p1)
    }
}
