package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class RequestDraftDueTimeChanged(
    private val draft: MutableState<RequestDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Only dueTime changes; the id and other fields keep their values.
        draft.value = draft.value.copy(dueTime = value)
    }
}
