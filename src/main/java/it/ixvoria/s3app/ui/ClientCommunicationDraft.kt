/*
 * Holds the editable fields of a client communication and converts between a stored
 * ClientCommunication and a ClientCommunicationPayload. from builds a draft, either filled from a
 * record or blank, isValid checks the two required fields, and payload produces trimmed data that
 * leaves out id.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientCommunication
import it.ixvoria.s3app.data.ClientCommunicationPayload
import java.time.LocalDate

internal data class ClientCommunicationDraft(
    val id: String?,
    val date: LocalDate,
    val azienda: String,
    val oggetto: String,
    val persRif: String,
    val redatt: String,
    val tipInv: String,
    val tipoCom: String,
    val causale: String,
    val note: String,
) {
    /**
     * Whitespace-only values count as missing; all other fields may stay empty.
     */
    val isValid: Boolean get() = azienda.isNotBlank() && causale.isNotBlank()

    /**
     * Every text field is trimmed here, so padded input still goes out clean, and the date goes
     * out in LocalDate's ISO-8601 text form.
     */
    fun payload(): ClientCommunicationPayload {
        return ClientCommunicationPayload(
            azienda = azienda.trim(),
            data = date.toString(),
            oggetto = oggetto.trim(),
            persRif = persRif.trim(),
            redatt = redatt.trim(),
            tipInv = tipInv.trim(),
            tipoCom = tipoCom.trim(),
            causale = causale.trim(),
            note = note.trim(),
        )
    }

    companion object {
        /**
         * With a null record, id is null, the date falls to today and every text field except
         * possibly redatt is empty.
         */
        fun from(record: ClientCommunication?, username: String): ClientCommunicationDraft {
            return ClientCommunicationDraft(
                id = record?.id,
                date = record?.data?.let(::parseDisplayDate) ?: LocalDate.now(),
                azienda = record?.aziendaCode.orEmpty(),
                oggetto = record?.oggetto.orEmpty(),
                persRif = record?.persRif.orEmpty(),
                // Without a stored author, the username is used only if it fits in six characters
                redatt = record?.redattCode
                    ?: username.takeIf { value -> value.length <= 6 }.orEmpty(),
                tipInv = record?.tipInv.orEmpty(),
                tipoCom = record?.tipoCom.orEmpty(),
                causale = record?.causaleCode.orEmpty(),
                note = record?.note.orEmpty(),
            )
        }
    }
}
