/*
 * Builds a (String) -> Unit that clears the stored notification ticket id, but only when it equals
 * the id passed in.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun mainScreenClearNotificationTicketAction(
    notificationTicketId: MutableState<String?>
): (String) -> Unit = MainScreenClearNotificationTicketAction(notificationTicketId)

private class MainScreenClearNotificationTicketAction(
    private val notificationTicketId: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(targetId: String) {
        // A different target id leaves the state unchanged, so clearing one id never drops another
        // that was set meanwhile.
        if (
            mainScreenNotificationTicketId(notificationTicketId) == targetId
        ) {
            mainScreenSetNotificationTicketId(notificationTicketId, ticketId = null)
        }
    }
}
