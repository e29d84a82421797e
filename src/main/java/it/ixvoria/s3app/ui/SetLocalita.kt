/*
 * A function object that writes localita into the shared draft state as a new copy.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SetLocalita(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(localita: String) {
        draft.value = draft.value.copy(localita = localita)
    }
}
