/*
 * Writes the given text into the draft's addebito by replacing the draft with a copy.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class DraftAddebitoSetter(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(
        text: String,
    ) {
        draft.value = draft.value.copy(addebito = text)
    }
}
