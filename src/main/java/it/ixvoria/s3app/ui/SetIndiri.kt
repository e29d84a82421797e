/*
 * A function object that replaces the draft's indiri with the given string by copying the whole
 * draft.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SetIndiri(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(indiri: String) {
        draft.value = draft.value.copy(indiri = indiri)
    }
}
