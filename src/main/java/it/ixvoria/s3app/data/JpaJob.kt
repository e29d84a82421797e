/*
 * Parses a JPA job reply into a JpaJob with the lossy JSON readers, so missing fields become empty
 * text, false or an empty message list.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

/**
 * A holiday or leave request run by the portal's JPA bridge. status is "queued", "running",
 * "success" or "error".
 */
data class JpaJob(
    val id: String,
    val status: String,
    val success: Boolean,
    val lastMessage: String,
    val errorMessage: String,
    val dialogMessages: List<String>,
) {
    /**
     * Both queued and running count as unfinished, and the repository keeps polling a job only
     * while this is true.
     */
    val isRunning: Boolean
        get() = status == "queued" || status == "running"

    companion object {
        fun fromJson(json: JSONObject): JpaJob = JpaJob(
            id = json.lossyString("id"),
            status = json.lossyString("status"),
            success = json.lossyBoolean("success"),
            lastMessage = json.lossyString("lastMessage"),
            errorMessage = json.lossyString("errorMessage"),
            dialogMessages = json.optJSONArray("dialogMessages")
                ?.let { array -> List(array.length()) { index -> array.optString(index) } }
                .orEmpty(),
        )
    }
}
