/*
 * Builds a user's name, admin and permission flags from a JSON object, using fixed defaults for
 * the broadcast title and the message length limit.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class AppUser(
    val username: String,
    val fullName: String,
    val isAdmin: Boolean,
    val canManageMonitorContent: Boolean,
    val canSendBroadcastNotification: Boolean,
    val broadcastNotificationTitle: String,
    val broadcastMessageMaxLength: Int,
) {
    companion object {
        /**
         * For the length limit, 1000 is passed as the default and the result is then raised to at
         * least 1, so 0 or -5 becomes 1.
         */
        fun fromJson(json: JSONObject): AppUser = AppUser(
            username = json.lossyString("username"),
            fullName = json.lossyString("fullName"),
            isAdmin = json.lossyBoolean("isAdmin"),
            canManageMonitorContent = json.lossyBoolean("canManageMonitorContent"),
            canSendBroadcastNotification = json.lossyBoolean("canSendBroadcastNotification"),
            broadcastNotificationTitle = json.lossyString(
                "broadcastNotificationTitle",
                "Messaggio Tecnico",
            ),
            broadcastMessageMaxLength = json.lossyInt("broadcastMessageMaxLength", 1000)
                .coerceAtLeast(1),
        )
    }
}
