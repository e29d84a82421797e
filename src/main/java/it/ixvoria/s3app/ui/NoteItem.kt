/*
 * Adds a single "Note" section to a lazy list with a field of 3 to 6 lines, writing each edit back
 * by copying the shared draft.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class NoteItem(
    private val draft: MutableState<RequestDraft>,
) {
    internal fun androidx.compose.foundation.lazy.LazyListScope.render() {
        item {
            DetailSection("Note") {
                InputField(
                    label = "Note",
                    value = draft.value.note,
                    minLines = 3,
                    maxLines = 6,
                    onValueChange = { draft.value = draft.value.copy(note = it) },
                )
            }
        }
    }
}
