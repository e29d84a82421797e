/*
 * Holds the editable fields of a request form, built by fromRecord from an existing record or from
 * defaults. isValid checks the required fields, clientLabel gives a display name for the client,
 * and payload turns the draft into a trimmed RequestPayload.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.RequestPayload
import it.ixvoria.s3app.data.RequestRecord
import java.time.LocalDate
import java.time.format.DateTimeFormatter

data class RequestDraft(
    val id: String?,
    val clientIdName: String,
    val typeCode: String,
    val status: String,
    val objectName: String,
    val dueDate: LocalDate,
    val dueTime: String,
    val ownerCode: String,
    val groupCode: String,
    val advanceDays: String,
    val mailSave: String,
    val mailDue: String,
    val note: String,
) {
    /**
     * Only these four fields are required. A value that is only whitespace counts as empty.
     */
    val isValid: Boolean
        get() = clientIdName.isNotBlank() && typeCode.isNotBlank() && objectName.isNotBlank() && ownerCode.isNotBlank()

    /**
     * If no client has this id, the raw id is shown instead, or a prompt to pick a client when the
     * id is blank.
     */
    fun clientLabel(clients: List<ClientRecord>): String {
        return clients.firstOrNull { it.id == clientIdName }?.businessName ?: clientIdName.ifBlank { "Seleziona cliente" }
    }

    /**
     * This is rebuilt on every access. The date is written in ISO year-month-day form, and blank
     * mail flags become "Y", as in fromRecord.
     */
    val payload: RequestPayload
        get() = RequestPayload(
            idNome = clientIdName.trim(),
            tpo = typeCode.trim(),
            stato = status.trim(),
            oggetto = objectName.trim(),
            scad = dueDate.format(DateTimeFormatter.ISO_LOCAL_DATE),
            oraScad = dueTime.trim(),
            codCar = ownerCode.trim(),
            grpCod = groupCode.trim(),
            ggAnt = advanceDays.trim(),
            mailSal = mailSave.trim().ifBlank { "Y" },
            mailSca = mailDue.trim().ifBlank { "Y" },
            note = note.trim(),
        )

    companion object {
        // With a null record, every field is empty except these: status is "1-NEW", dueDate is
        // today, owner is currentUser and both mail flags are "Y". A stored status of "-" is also
        // replaced with "1-NEW".
        fun fromRecord(record: RequestRecord?, currentUser: String): RequestDraft {
            return RequestDraft(
                id = record?.id,
                clientIdName = record?.clientIdName.orEmpty(),
                typeCode = record?.typeCode.orEmpty(),
                status = record?.status.orEmpty().takeIf { it.isNotBlank() && it != "-" } ?: "1-NEW",
                objectName = record?.objectName.orEmpty(),
                dueDate = record?.dueDate?.let(::parseDisplayDate) ?: LocalDate.now(),
                dueTime = record?.dueTime.orEmpty(),
                ownerCode = record?.ownerCode.orEmpty().ifBlank { currentUser },
                groupCode = record?.groupCode.orEmpty(),
                advanceDays = record?.advanceDays.orEmpty(),
                mailSave = record?.mailSave.orEmpty().ifBlank { "Y" },
                mailDue = record?.mailDue.orEmpty().ifBlank { "Y" },
                note = record?.note.orEmpty(),
            )
        }
    }
}
