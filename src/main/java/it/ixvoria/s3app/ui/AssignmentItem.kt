/*
 * Adds one lazy-list item holding an "Assegnazione" section with three fields bound to the shared
 * draft state. Each edit replaces the whole draft with a copy that changes one field, and the
 * state write is what carries the new value back into the shown fields.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class AssignmentItem(
    private val draft: MutableState<RequestDraft>,
    private val userOptions: List<Pair<String, String>>,
    private val groupOptions: List<Pair<String, String>>,
) {
    /**
     * Extension on LazyListScope, so it must be called inside a lazy-list builder with this
     * instance in scope.
     */
    internal fun LazyListScope.render() {
        item {
            DetailSection("Assegnazione") {
                ChoiceField(
                    label = "In carico a",
                    value = draft.value.ownerCode,
                    options = userOptions,
                    onValueChange = { draft.value = draft.value.copy(ownerCode = it) },
                )
                ChoiceField(
                    label = "Gruppo",
                    value = draft.value.groupCode,
                    options = groupOptions,
                    onValueChange = { draft.value = draft.value.copy(groupCode = it) },
                )
                // Days stay as typed text here and no number parsing happens in this file.
                InputField(
                    label = "Giorni anticipo",
                    value = draft.value.advanceDays,
                    keyboardType = KeyboardType.Number,
                    onValueChange = { draft.value = draft.value.copy(advanceDays = it) },
                )
            }
        }
    }
}
