/*
 * Holds one attachment record read from JSON and derives two display strings from its fields.
 * fromJson fills every field by key through lossyString, and the computed properties are worked
 * out again on each access.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class AssistantAttachmentTarget(
    val attachmentId: String,
    val source: String,
    val recordId: String,
    val recordType: String,
    val recordLabel: String,
    val clientLabel: String,
    val fileName: String,
    val subject: String,
    val note: String,
    val fileTypeLabel: String,
    val attachmentDate: String
) {
    /**
     * Uses the trimmed subject, or the untrimmed fileName if that is blank, or "Allegato S3" if
     * both are blank; for example, subject "  " with fileName "a.pdf" gives "a.pdf".
     */
    val displayTitle: String
        get() = subject.trim().ifBlank { fileName.ifBlank { "Allegato S3" } }

    /**
     * Trims the three labels, drops blank ones and keeps the first of any duplicates before
     * joining; for example, "Pratica", " Pratica " and "" give "Pratica". If all three are blank,
     * the result is an empty string.
     */
    val displayContext: String
        get() = listOf(recordType, recordLabel, clientLabel)
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" · ")

    companion object {
        fun fromJson(json: JSONObject): AssistantAttachmentTarget {
            // attachmentId comes from the key "idAtc". source is uppercased, so it is stored in
            // one case whatever case the JSON uses.
            return AssistantAttachmentTarget(
                attachmentId = json.lossyString("idAtc"),
                source = json.lossyString("source").uppercase(),
                recordId = json.lossyString("recordId"),
                recordType = json.lossyString("recordType"),
                recordLabel = json.lossyString("recordLabel"),
                clientLabel = json.lossyString("clientLabel"),
                fileName = json.lossyString("fileName"),
                subject = json.lossyString("subject"),
                note = json.lossyString("note"),
                fileTypeLabel = json.lossyString("fileTypeLabel"),
                attachmentDate = json.lossyString("attachmentDate")
            )
        }
    }
}
