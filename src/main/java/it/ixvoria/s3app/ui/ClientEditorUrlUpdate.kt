package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

/**
 * Takes the single String argument of invoke.
 */
internal class ClientEditorUrlUpdate(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        draftDelegate.value = draftDelegate.value.copy(url = value)
    }
}
