/*
 * Puts one item into a lazy list that holds the visit form. Each field reads the shared draft
 * state and writes a changed copy back into it. The date field and the client button only set the
 * showDatePicker and showClientSelector flags.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Because it implements the LazyListScope function type, an instance can be passed anywhere a
 * list-content lambda is expected.
 */
internal class VisitEditorListContent(
    private val userOptions: List<Pair<String, String>>,
    private val draft: MutableState<VisitDraft>,
    private val showDatePicker: MutableState<Boolean>,
    private val showClientSelector: MutableState<Boolean>,
    private val viewModel: S3ViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            DetailSection("Visita") {
                DateField("Data visita", draft.value.date, VisitEditorOpenDatePicker(showDatePicker))
                ChoiceField("Commerciale", draft.value.salespersonCode, userOptions) {
                    // The whole draft is swapped for a copy so that the MutableState assignment
                    // triggers recomposition. Changing the draft in place would not do that.
                    draft.value = draft.value.copy(salespersonCode = it)
                }
                Button(
                    onClick = { showClientSelector.value = true },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // The label is resolved against viewModel.clients on every recomposition.
                    Text("Cliente: ${draft.value.clientLabel(viewModel.clients)}")
                }
                InputField(
                    "Persona incontrata",
                    draft.value.personMet
                ) {
                    draft.value =
                        draft.value.copy(personMet = it)
                }
                InputField(
                    "Note visita",
                    draft.value.note,
                    minLines = 3,
                    maxLines = 6
                ) { draft.value = draft.value.copy(note = it) }
            }
        }
    }
}
