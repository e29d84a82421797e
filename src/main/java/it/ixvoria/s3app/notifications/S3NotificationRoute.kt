/*
 * Carries a notification route and optional identifiers, which default to empty strings rather
 * than null.
 */
package it.ixvoria.s3app.notifications

data class S3NotificationRoute(
    val route: String,
    val ticketId: String = "",
    val todoId: String = "",
    val todoCode: String = "",
    val clientStatus: String = "",
    val bookingId: String = "",
    val bookingDate: String = ""
)
