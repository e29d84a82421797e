/*
 * A function object that sets nazione on the draft, reassigning the state so observers recompose.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SetNazione(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(nazione: String) {
        draft.value = draft.value.copy(nazione = nazione)
    }
}
