/*
 * Renders one lazy-list entry of seven labelled inputs bound to a shared client draft. Each input
 * shows its field from the current draft and, on change, stores a copy differing only in that
 * field.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// List item with the client's commercial and administrative fields; each field writes back into the draft.
internal class CommercialSectionItem(
    private val draftState: MutableState<ClientDraft>,
) {

    /**
     * As an extension on LazyItemScope, this can only be called from inside a lazy list item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        DetailSection("Commerciale e amministrazione") {
            InputField("Agente", draftState.value.codAge) {
                // Reading draftState.value when the edit happens keeps changes made to other
                // fields since the last recomposition.
                draftState.value = draftState.value.copy(codAge = it)
            }
            InputField("Sub agente", draftState.value.subAge) {
                draftState.value = draftState.value.copy(subAge = it)
            }
            InputField("Pagamento", draftState.value.codPag) {
                draftState.value = draftState.value.copy(codPag = it)
            }
            InputField("Listino", draftState.value.codLis) {
                draftState.value = draftState.value.copy(codLis = it)
            }
            InputField("Partita IVA", draftState.value.pIva) {
                draftState.value = draftState.value.copy(pIva = it)
            }
            InputField("Codice fiscale", draftState.value.codFis) {
                draftState.value = draftState.value.copy(codFis = it)
            }
            InputField("IBAN", draftState.value.iban) {
                draftState.value = draftState.value.copy(iban = it)
            }
        }
    }
}
