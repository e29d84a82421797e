package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ClientEditorDraftUpdate12(
    private val draftDelegate: MutableState<ClientDraft>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        // Replaces the whole draft so the state sees a new value; other fields stay unchanged.
        draftDelegate.value = draftDelegate.value.copy(operatorNotes = p1)
    }
}
