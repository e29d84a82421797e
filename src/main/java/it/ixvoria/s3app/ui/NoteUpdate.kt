package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

/**
 * Aggiorna il campo note nella bozza locale.
 */
internal fun noteUpdate(
    draft: MutableState<RequestDraft>
): (String) -> Unit = { value ->
    draft.value = draft.value.copy(note = value)
}
