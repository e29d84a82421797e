/*
 * Shows two inputs, for general and internal notes, each passing minLines 3 and maxLines 6 to
 * InputField. Each writes edits back as a copy of the shared draft with only its own field
 * changed.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun NoteFields(draft: MutableState<ClientDraft>) {
    InputField(
        label = "Note",
        value = draft.value.note,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(note = value) } },
        minLines = 3,
        maxLines = 6,
    )
    InputField(
        label = "Note interne",
        value = draft.value.noteInt,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(noteInt = value) } },
        minLines = 3,
        maxLines = 6,
    )
}
