/*
 * Builds a to-do record from a JSON object by reading each key with lossyString, and runs the
 * subject and task text through cleanTwprojectText.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class TwprojectTodo(
    val id: String,
    val code: String,
    val subject: String,
    val status: String,
    val statusLabel: String,
    val priority: String,
    val task: String,
    val shouldCloseBy: String,
    val assignedByName: String,
    val updatedAt: String,
) {
    companion object {
        /**
         * Every field is read as a string. If statusLabel comes back blank, the raw status is
         * passed through formatTwprojectStatus instead, so a record with no label still shows a
         * status-derived text.
         */
        fun fromJson(json: JSONObject): TwprojectTodo {
            return TwprojectTodo(
                id = json.lossyString("id"),
                code = json.lossyString("code"),
                subject = json.lossyString("subject", "-").cleanTwprojectText(),
                status = json.lossyString("status"),
                statusLabel = json.lossyString("statusLabel")
                    .ifBlank { json.lossyString("status").formatTwprojectStatus() },
                priority = json.lossyString("priority"),
                task = json.lossyString("task").cleanTwprojectText(),
                shouldCloseBy = json.lossyString("shouldCloseBy"),
                assignedByName = json.lossyString("assignedByName"),
                updatedAt = json.lossyString("updatedAt"),
            )
        }
    }
}
