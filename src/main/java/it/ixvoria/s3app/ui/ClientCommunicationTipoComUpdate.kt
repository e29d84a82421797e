/*
 * Text callback that copies its input unchanged into the draft's tipoCom, replacing the previous
 * value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientCommunicationTipoComUpdate(private val draft: MutableState<ClientCommunicationDraft>) : (String) -> Unit {
    override fun invoke(value: String) {
        draft.value = draft.value.copy(tipoCom = value)
    }
}
