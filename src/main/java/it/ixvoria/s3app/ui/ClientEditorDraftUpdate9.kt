package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ClientEditorDraftUpdate9(
    private val draftDelegate: MutableState<ClientDraft>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        // No format check here; any text, including empty, becomes the email.
        draftDelegate.value = draftDelegate.value.copy(email = p1)
    }
}
