package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

/**
 * Takes the single String argument of invoke.
 */
internal class ClientEditorDraftUpdate13(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        draftDelegate.value = draftDelegate.value.copy(url = p1)
    }
}
