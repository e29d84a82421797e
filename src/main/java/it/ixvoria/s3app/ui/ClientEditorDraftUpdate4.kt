package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ClientEditorDraftUpdate4(
    private val draftDelegate: MutableState<ClientDraft>,
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(p1: String) {
        // The iban is stored without validation or trimming, so typed spaces remain.
        draftDelegate.value = draftDelegate.value.copy(iban = p1)
    }
}
