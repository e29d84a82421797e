/*
 * Turns one ticket JSON record, keyed by upper-case server field names, into display-ready values.
 * Most fields prefer a descriptive key and fall back to a code key when that is blank. Client
 * status, its label and the assignee text are derived here. fromJson never sets isClosed, so
 * parsed tickets keep the false default.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class Ticket(
    val id: String,
    val subject: String,
    val description: String,
    val client: String,
    val requesterName: String,
    val requesterPhone: String,
    val clientStatus: String,
    val clientStatusLabel: String,
    val status: String,
    val priorityCode: String,
    val priority: String,
    val area: String,
    val assignee: String,
    val requestDate: String,
    val attachmentsCount: Int,
    val isClosed: Boolean = false
) {
    /**
     * Only the word blocked counts, in any letter case; any other status, including blank, reads
     * as not blocked.
     */
    val isClientBlocked: Boolean
        get() = clientStatus.equals("blocked", ignoreCase = true)

    /**
     * Joins the code and the description with one space, so code 1 with description Alta gives "1
     * Alta"; a blank code leaves a leading space.
     */
    val priorityColorKey: String
        get() = listOf(priorityCode, priority).joinToString(" ")

    companion object {
        // Fallback example: a blank CLIENTE_DESC makes client use CLIENTE, and a blank PRTY_DESC
        // makes priority use PRTY.
        fun fromJson(json: JSONObject): Ticket {
            return Ticket(
                id = json.lossyString("CAT__ID"),
                subject = json.lossyString("OGGETTO", "-"),
                description = json.lossyString("DES_ATT"),
                client = json.lossyString("CLIENTE_DESC").ifBlank { json.lossyString("CLIENTE", "-") },
                requesterName = json.lossyString("PERSONA_CLI_DESC").ifBlank { json.lossyString("PERSONA_CLI") },
                requesterPhone = json.lossyString("TELEFONO"),
                clientStatus = json.lossyString("clientStatus").ifBlank {
                    // Without an explicit clientStatus, any non-blank BLOCCOCLI value marks the
                    // client as blocked.
                    if (json.lossyString("BLOCCOCLI").isBlank()) "active" else "blocked"
                },
                clientStatusLabel = json.lossyString("clientStatusLabel").ifBlank {
                    // The label reads the raw keys directly rather than the derived status: a raw
                    // status of blocked or any BLOCCOCLI text gives Bloccato.
                    if (json.lossyString("clientStatus").equals("blocked", ignoreCase = true) ||
                        json.lossyString("BLOCCOCLI").isNotBlank()
                    ) {
                        "Bloccato"
                    } else {
                        "Attivo"
                    }
                },
                status = json.lossyString("STATO_ATT", "-"),
                priorityCode = json.lossyString("PRTY"),
                priority = json.lossyString("PRTY_DESC").ifBlank { json.lossyString("PRTY", "Priorita non definita") },
                area = json.lossyString("AREA_ATT", "-"),
                assignee = normalizeAssignee(json.lossyString("RISORSAASSEGNATA_DESC").ifBlank { json.lossyString("RISORSAASSEGNATA") }),
                requestDate = json.lossyString("DATARICH").ifBlank { json.lossyString("DAT__INS", "-") },
                attachmentsCount = json.lossyInt("NUM_ATC")
            )
        }

        // Trims first, so blank text or a lone dash, such as " - ", becomes Non ancora assegnato;
        // any other value comes back trimmed.
        private fun normalizeAssignee(value: String): String {
            val normalized = value.trim()
            return if (normalized.isBlank() || normalized == "-") "Non ancora assegnato" else normalized
        }
    }
}
