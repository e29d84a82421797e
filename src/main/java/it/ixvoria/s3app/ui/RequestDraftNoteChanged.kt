package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class RequestDraftNoteChanged(
    private val draft: MutableState<RequestDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Replaces only note; the id and other fields carry over unchanged.
        draft.value = draft.value.copy(note = value)
    }
}
