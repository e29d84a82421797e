package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

/**
 * Aggiorna il nome cliente della richiesta mantenendo invariato il resto della bozza.
 */
internal fun clientNameUpdate(
    draft: MutableState<RequestDraft>
): (String) -> Unit = { value ->
    draft.value = draft.value.copy(clientIdName = value)
}
