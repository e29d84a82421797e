package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ClientEditorDraftUpdate5(
    private val draftDelegate: MutableState<ClientDraft>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        // Each call produces a new ClientDraft instead of mutating the current one.
        draftDelegate.value = draftDelegate.value.copy(city = p1)
    }
}
