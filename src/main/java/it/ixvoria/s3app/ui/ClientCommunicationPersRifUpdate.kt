/*
 * Writes typed persRif text into the shared draft state as a copy of the draft with only persRif
 * replaced.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientCommunicationPersRifUpdate(private val draft: MutableState<ClientCommunicationDraft>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Longer input is cut to 30 characters, so typing 35 keeps the first 30.
        draft.value = draft.value.copy(persRif = value.take(30))
    }
}
