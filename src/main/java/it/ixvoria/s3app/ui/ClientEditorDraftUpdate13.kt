package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Arity 1 passed to Lambda matches the single String argument of invoke.
 */
internal class ClientEditorDraftUpdate13(
    private val draftDelegate: MutableState<ClientDraft>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        draftDelegate.value = draftDelegate.value.copy(siteId = p1)
    }
}
