/*
 * A function object that writes a new tel value into the shared draft state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SetTel(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(tel: String) {
        draft.value = draft.value.copy(tel = tel)
    }
}
