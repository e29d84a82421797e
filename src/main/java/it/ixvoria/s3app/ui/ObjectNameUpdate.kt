package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

/**
 * Aggiorna l'oggetto della richiesta mantenendo invariato il resto della bozza.
 */
internal fun objectNameUpdate(
    draft: MutableState<RequestDraft>
): (String) -> Unit = { value ->
    draft.value = draft.value.copy(objectName = value)
}
