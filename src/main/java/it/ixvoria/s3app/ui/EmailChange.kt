/*
 * A text-change callback: each call stores a copy of the draft with only email replaced.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class EmailChange(
    private val draftState: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val current = draftState.value
        draftState.value = current.copy(email = value)
    }
}
