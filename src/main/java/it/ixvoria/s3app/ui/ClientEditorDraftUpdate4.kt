package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorDraftUpdate4(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(p1: String) {
        // The iban is stored without validation or trimming, so typed spaces remain.
        draftDelegate.value = draftDelegate.value.copy(iban = p1)
    }
}
