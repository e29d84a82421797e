/*
 * Holds one request row decoded from a JSON object and decides whether it passes a set of list
 * filters. fromJson builds the record field by field from JSON keys. matchesFilters applies the
 * exact-match filters, then the status mode, then the free-text search, and returns false at the
 * first failed check.
 */
package it.ixvoria.s3app.data

import java.time.LocalDate
import org.json.JSONObject

data class RequestRecord(
    val id: String,
    val typeDescription: String,
    val subjectName: String,
    val objectName: String,
    val dueDate: String,
    val dueTime: String,
    val status: String,
    val owner: String,
    val ownerCode: String,
    val creator: String,
    val creatorCode: String,
    val groupName: String,
    val groupCode: String,
    val note: String,
    val advanceDays: String,
    val mailSave: String,
    val mailDue: String,
    val clientIdName: String,
    val typeCode: String,
) {
    /**
     * Blank filter arguments are skipped, and a mode other than open, closed or overdue adds no
     * check, so blank inputs with such a mode return true.
     */
    fun matchesFilters(
        query: String,
        mode: String,
        type: String,
        selectedOwner: String,
        selectedCreator: String,
        group: String,
        today: LocalDate = LocalDate.now(),
    ): Boolean {
        if (type.isNotBlank() && typeCode != type) return false
        // The owner check falls back to the owner name when the code is blank, and ignores case
        // and surrounding spaces; the creator check below is exact.
        if (selectedOwner.isNotBlank() && !ownerCode.ifBlank { owner }.trim().equals(selectedOwner, ignoreCase = true)) return false
        if (selectedCreator.isNotBlank() && creatorCode.ifBlank { creator } != selectedCreator) return false
        if (group.isNotBlank() && groupCode != group) return false

        // Only the status "4-close", ignoring case and padding, counts as closed; every other
        // status is treated as open.
        val closed = status.trim().equals("4-close", ignoreCase = true)
        if (mode == "open" && closed) return false
        if (mode == "closed" && !closed) return false
        if (mode == "overdue") {
            // Only the date part (yyyy-MM-dd) of the due date is considered
            val due = runCatching { LocalDate.parse(dueDate.take(10)) }.getOrNull()
            // A due date equal to today is not overdue, and an unparseable date such as "-"
            // excludes the record.
            if (closed || due == null || !due.isBefore(today)) return false
        }
        val needle = query.trim().lowercase()
        if (needle.isBlank()) return true
        // Fields are joined with spaces, so a query can match across two adjacent fields, such as
        // the end of one and the start of the next.
        return listOf(
            typeDescription,
            subjectName,
            objectName,
            status,
            owner,
            creator,
            groupName,
            ownerCode,
            creatorCode,
            groupCode,
            typeCode,
        ).joinToString(" ").lowercase().contains(needle)
    }

    companion object {
        fun fromJson(json: JSONObject): RequestRecord {
            return RequestRecord(
                id = json.lossyString("catId"),
                typeDescription = json.lossyString("des", "-"),
                subjectName = json.lossyString("ragSoc", "-"),
                objectName = json.lossyString("oggetto", "-"),
                dueDate = json.lossyString("scad", "-"),
                dueTime = json.lossyString("oraScad"),
                status = json.lossyString("stato", "-"),
                owner = json.lossyString("codCar", "-"),
                ownerCode = json.lossyString("codCarCode"),
                creator = json.lossyString("usrIns", "-"),
                creatorCode = json.lossyString("usrInsCode"),
                groupName = json.lossyString("grpDes").ifBlank { json.lossyString("grpCod", "-") },
                groupCode = json.lossyString("grpCod"),
                note = json.lossyString("note"),
                advanceDays = json.lossyString("ggAnt"),
                mailSave = json.lossyString("mailSal", "Y"),
                mailDue = json.lossyString("mailSca", "Y"),
                clientIdName = json.lossyString("idNome"),
                typeCode = json.lossyString("tpo"),
            )
        }
    }
}
