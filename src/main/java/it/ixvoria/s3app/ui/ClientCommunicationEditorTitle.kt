/*
 * Picks the editor heading from the draft: no id means a new communication, while any id means
 * editing an existing one.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ClientCommunicationEditorTitle(
    private val draft: MutableState<ClientCommunicationDraft>
) {
    @Composable
    operator fun invoke() {
        Text(if (draft.value.id == null) "Nuova comunicazione" else "Modifica comunicazione")
    }
}
