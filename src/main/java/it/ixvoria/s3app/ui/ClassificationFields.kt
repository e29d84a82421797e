/*
 * Shows six text inputs, each reading one field of the shared ClientDraft state and writing edits
 * back by assigning a copy of the draft with only that field changed. Replacing the whole draft
 * value makes every reader of draft.value recompose, while the other fields keep their current
 * values.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ClassificationFields(draft: MutableState<ClientDraft>) {
    // Keying remember on draft keeps each handler stable across recompositions. A handler is
    // rebuilt only for a new state holder, and it reads draft.value when called, so it copies the
    // latest draft.
    InputField(
        label = "Tipologia",
        value = draft.value.cla06,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(cla06 = value) } },
    )
    InputField(
        label = "Categoria",
        value = draft.value.cla07,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(cla07 = value) } },
    )
    InputField(
        label = "Settore",
        value = draft.value.cla08,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(cla08 = value) } },
    )
    InputField(
        label = "Fascia fatturato",
        value = draft.value.cla10,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(cla10 = value) } },
    )
    InputField(
        label = "Numero utenti",
        value = draft.value.txt01,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(txt01 = value) } },
    )
    InputField(
        label = "Rif. OneWork",
        value = draft.value.txt03,
        onValueChange = remember(draft) { { value: String -> draft.value = draft.value.copy(txt03 = value) } },
    )
}
