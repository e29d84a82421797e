/*
 * Heading for the visit editor, chosen by whether the draft has an id.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class VisitEditorTitle(
    private val draftState: MutableState<VisitDraft>
) {

    @Composable
    operator fun invoke() {
        // Reading the state here means the title recomposes when the draft changes; a null id
        // gives the new-visit text.
        Text(if (draftState.value.id == null) "Nuova visita" else "Modifica visita")
    }
}
