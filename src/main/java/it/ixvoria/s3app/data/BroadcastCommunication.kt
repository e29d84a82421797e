/*
 * Builds a broadcast message from JSON. The body is the first non-blank value among the keys
 * message, body and text.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class BroadcastCommunication(
    val id: String,
    val title: String,
    val message: String,
    val createdAt: String
) {
    companion object {
        fun fromJson(json: JSONObject): BroadcastCommunication {
            val title = json.lossyString("title", "Messaggio")
            // Each fallback is read only if the previous one is blank; if all three are blank,
            // message stays blank.
            val message = json.lossyString("message")
                .ifBlank { json.lossyString("body") }
                .ifBlank { json.lossyString("text") }
            val createdAt = json.lossyString("createdAt")

            // A blank id is replaced by createdAt, title and message joined with dashes; for
            // example, "c", "T" and "M" give "c-T-M". Records sharing those three values get the
            // same id.
            return BroadcastCommunication(
                id = json.lossyString("id").ifBlank { "$createdAt-$title-$message" },
                title = title,
                message = message,
                createdAt = createdAt
            )
        }
    }
}
