package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class DraftUrlSetter(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(
        text: String,
    ) {
        // Replaces the whole draft with a copy. Only url (the website) changes.
        draft.value = draft.value.copy(url = text)
    }
}
