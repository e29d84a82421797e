/*
 * Writes typed oggetto text into the shared draft by replacing the whole draft value with a copy.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientCommunicationOggettoUpdate(private val draft: MutableState<ClientCommunicationDraft>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Longer input is cut to 100 characters, so pasting 150 keeps the first 100.
        draft.value = draft.value.copy(oggetto = value.take(100))
    }
}
