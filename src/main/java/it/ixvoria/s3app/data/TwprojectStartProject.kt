/*
 * Holds one project's summary as strings and builds it from a JSON object, reading each key
 * through lossyString.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class TwprojectStartProject(
    val id: String,
    val code: String,
    val name: String,
    val status: String,
    val statusLabel: String,
    val assignee: String,
    val startDate: String,
    val endDate: String,
    val updatedAt: String,
) {
    companion object {
        /**
         * Only the name passes "-" as a second argument and is then cleaned; the other keys are
         * read with lossyString's single-argument form.
         */
        fun fromJson(json: JSONObject): TwprojectStartProject {
            return TwprojectStartProject(
                id = json.lossyString("id"),
                code = json.lossyString("code"),
                name = json.lossyString("name", "-").cleanTwprojectText(),
                status = json.lossyString("status"),
                statusLabel = json.lossyString("statusLabel").ifBlank {
                    // Runs only when statusLabel is empty or whitespace; status is then read again
                    // and formatted into the label.
                    json.lossyString("status").formatTwprojectStatus()
                },
                assignee = json.lossyString("assignee"),
                startDate = json.lossyString("startDate"),
                endDate = json.lossyString("endDate"),
                updatedAt = json.lossyString("updatedAt"),
            )
        }
    }
}
