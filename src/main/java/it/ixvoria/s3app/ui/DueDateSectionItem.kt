/*
 * Adds one lazy-list item for the draft's deadline: the date field edits nothing itself but raises
 * showDatePicker, and it shows whatever draft.value.dueDate holds.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal fun LazyListScope.dueDateSection(
    draft: MutableState<RequestDraft>,
    showDatePicker: MutableState<Boolean>
) {
    item {
        DetailSection("Scadenza") {
            DateField(
                label = "Data",
                value = draft.value.dueDate,
                onClick = { showDatePicker.value = true }
            )
            // Each keystroke replaces the whole draft with a copy, so Compose sees a new state
            // value.
            InputField(
                label = "Ora scadenza",
                value = draft.value.dueTime,
                onValueChange = { value -> draft.value = draft.value.copy(dueTime = value) }
            )
        }
    }
}
