/*
 * A function object that replaces the draft's prov field and keeps the other values.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SetProv(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(prov: String) {
        draft.value = draft.value.copy(prov = prov)
    }
}
