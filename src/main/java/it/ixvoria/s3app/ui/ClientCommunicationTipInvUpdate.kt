/*
 * Text callback that stores its input as the draft's tipInv, cut to the first 20 characters.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientCommunicationTipInvUpdate(private val draft: MutableState<ClientCommunicationDraft>) : (String) -> Unit {
    override fun invoke(value: String) {
        draft.value = draft.value.copy(tipInv = value.take(20))
    }
}
