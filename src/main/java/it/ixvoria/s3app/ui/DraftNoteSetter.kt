/*
 * Writes the given text into the draft's note by replacing the whole draft with a copy.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class DraftNoteSetter(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(
        text: String,
    ) {
        draft.value = draft.value.copy(note = text)
    }
}
