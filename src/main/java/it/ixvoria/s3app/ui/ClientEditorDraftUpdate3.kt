package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ClientEditorDraftUpdate3(
    private val draftDelegate: MutableState<ClientDraft>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        // Only pec changes; copy carries every other draft field over unchanged.
        draftDelegate.value = draftDelegate.value.copy(pec = p1)
    }
}
