/*
 * Renders the address and contact part of a client form as a fixed sequence of thirteen labelled
 * input fields, each bound to one property of a shared ClientDraft state. Every edit replaces the
 * whole draft with a copy that changes only that property. Because the MutableState itself is
 * reassigned, Compose sees the change, and any composable reading the same state recomposes with
 * the new value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

// @Composable() per contactsSectionItem
internal class ContactsSectionContent(
    private val draft: MutableState<ClientDraft>,
) {
    /**
     * Each field reads draft.value while composing, so this composition subscribes to the state.
     * Every keystroke writes a new draft, and then all thirteen fields are redrawn with their
     * current text.
     */
    @Composable operator fun invoke() {
        // No keyboardType is passed here, so this field takes whatever default InputField
        // declares.
        InputField(
            label = "Indirizzo",
            value = draft.value.indiri,
            onValueChange = { draft.value = draft.value.copy(indiri = it) },
        )
        // CAP shows a numeric keyboard, but the value stays a String. Leading zeros such as
        // "00100" are kept, and nothing here rejects non-digit input.
        InputField(
            label = "CAP",
            value = draft.value.cap,
            keyboardType = KeyboardType.Number,
            onValueChange = { draft.value = draft.value.copy(cap = it) },
        )
        InputField(
            label = "Localita",
            value = draft.value.localita,
            onValueChange = { draft.value = draft.value.copy(localita = it) },
        )
        InputField(
            label = "Provincia",
            value = draft.value.prov,
            onValueChange = { draft.value = draft.value.copy(prov = it) },
        )
        InputField(
            label = "Nazione",
            value = draft.value.nazione,
            onValueChange = { draft.value = draft.value.copy(nazione = it) },
        )
        // Telefono and Fax both use the phone keyboard and store the raw text without any
        // normalisation.
        InputField(
            label = "Telefono",
            value = draft.value.tel,
            keyboardType = KeyboardType.Phone,
            onValueChange = { draft.value = draft.value.copy(tel = it) },
        )
        InputField(
            label = "Fax",
            value = draft.value.fax,
            keyboardType = KeyboardType.Phone,
            onValueChange = { draft.value = draft.value.copy(fax = it) },
        )
        // All five email fields use the email keyboard only, and no address format is checked
        // here.
        InputField(
            label = "Email",
            value = draft.value.email,
            keyboardType = KeyboardType.Email,
            onValueChange = { draft.value = draft.value.copy(email = it) },
        )
        InputField(
            label = "Email 2",
            value = draft.value.email2,
            keyboardType = KeyboardType.Email,
            onValueChange = { draft.value = draft.value.copy(email2 = it) },
        )
        InputField(
            label = "PEC",
            value = draft.value.pec,
            keyboardType = KeyboardType.Email,
            onValueChange = { draft.value = draft.value.copy(pec = it) },
        )
        InputField(
            label = "Email spedizione",
            value = draft.value.emailSped,
            keyboardType = KeyboardType.Email,
            onValueChange = { draft.value = draft.value.copy(emailSped = it) },
        )
        InputField(
            label = "PEC spedizione",
            value = draft.value.pecSped,
            keyboardType = KeyboardType.Email,
            onValueChange = { draft.value = draft.value.copy(pecSped = it) },
        )
        // The Uri keyboard is only an input hint; the stored url is whatever text was typed.
        InputField(
            label = "Sito web",
            value = draft.value.url,
            keyboardType = KeyboardType.Uri,
            onValueChange = { draft.value = draft.value.copy(url = it) },
        )
    }
}
