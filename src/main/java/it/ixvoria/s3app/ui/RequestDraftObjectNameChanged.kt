package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class RequestDraftObjectNameChanged(
    private val draft: MutableState<RequestDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Assigning a new copy notifies Compose readers; only objectName changes here.
        draft.value = draft.value.copy(objectName = value)
    }
}
