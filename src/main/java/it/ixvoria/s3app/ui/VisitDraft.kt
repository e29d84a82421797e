/*
 * Holds the editable state of a visit form: fromRecord builds it from an optional stored record
 * with defaults, isValid gates saving, and payload turns it into a trimmed VisitPayload.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.VisitPayload
import it.ixvoria.s3app.data.VisitRecord
import java.time.LocalDate
import java.time.format.DateTimeFormatter

data class VisitDraft(
    val id: String?,
    val date: LocalDate,
    val salespersonCode: String,
    val companyCode: String,
    val personMet: String,
    val note: String,
) {
    /**
     * Only the salesperson and company codes are required, and a whitespace-only value counts as
     * missing.
     */
    val isValid: Boolean
        get() = salespersonCode.isNotBlank() && companyCode.isNotBlank()

    /**
     * The date is written in ISO local form (year-month-day), and text fields are trimmed only
     * here, not while editing.
     */
    val payload: VisitPayload
        get() = VisitPayload(
            dataVisita = date.format(DateTimeFormatter.ISO_LOCAL_DATE),
            commerciale = salespersonCode.trim(),
            azienda = companyCode.trim(),
            personaInc = personMet.trim(),
            note = note.trim(),
        )

    fun clientLabel(clients: List<ClientRecord>): String {
        // Falls back to the raw code when no client id matches, and to the placeholder text when
        // the code is blank.
        return clients.firstOrNull { it.id == companyCode }?.businessName ?: companyCode.ifBlank { "Seleziona cliente" }
    }

    companion object {
        fun fromRecord(record: VisitRecord?, currentUser: String): VisitDraft {
            return VisitDraft(
                id = record?.id,
                date = record?.visitDate?.let(::parseDisplayDate) ?: LocalDate.now(),
                salespersonCode = record?.salespersonCode.orEmpty().ifBlank { currentUser },
                companyCode = record?.companyCode.orEmpty(),
                personMet = record?.personMet.orEmpty(),
                note = record?.note.orEmpty(),
            )
        }
    }
}
