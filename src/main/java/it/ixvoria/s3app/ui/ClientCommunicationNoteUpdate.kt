/*
 * Writes typed note text into the shared draft state as a copied draft, so the other fields stay
 * unchanged.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientCommunicationNoteUpdate(private val draft: MutableState<ClientCommunicationDraft>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Longer input is cut to 200 characters, so pasting 250 keeps the first 200.
        draft.value = draft.value.copy(note = value.take(200))
    }
}
