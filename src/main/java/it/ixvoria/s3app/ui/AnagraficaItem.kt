/*
 * Renders the Anagrafica section of a client draft as two text fields and two choice fields. Each
 * field edits one property of the shared draft state. Every edit replaces draft.value with a
 * modified copy, so every reader of the same MutableState sees the change.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AnagraficaItem(
    private val draft: MutableState<ClientDraft>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
        DetailSection("Anagrafica") {
            InputField("Ragione sociale", draft.value.ragSoc) { draft.value = draft.value.copy(ragSoc = it) }
            ChoiceField(
                "Tipo",
                draft.value.tipo,
                listOf("C" to "Cliente", "P" to "Prospect", "F" to "Fornitore", "D" to "Destinazione", "G" to "Generico"),
            ) { draft.value = draft.value.copy(tipo = it) }
            // Whatever ChoiceField passes back is stored in stato unchanged, as tipo is above.
            ChoiceField(
                "Stato",
                draft.value.stato,
                listOf("A" to "Attivo", "S" to "Sospeso", "C" to "Cancellato"),
            ) { draft.value = draft.value.copy(stato = it) }
            InputField("Codice ERP", draft.value.codCli) { draft.value = draft.value.copy(codCli = it) }
        }
    }
}
