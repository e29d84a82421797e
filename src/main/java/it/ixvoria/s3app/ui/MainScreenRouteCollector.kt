/*
 * Turns each notification route that a flow emits into main-screen navigation state. Every route
 * first clears the overlay stack and then picks a tab. "tickets", "twproject" and "clients" also
 * store their identifiers, and the first two of these bump a refresh counter. "clients" and
 * "sale-bookings" finish by pushing an overlay onto the cleared stack, so the new overlay ends up
 * as its only entry.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import it.ixvoria.s3app.notifications.S3NotificationRoute
import kotlinx.coroutines.flow.FlowCollector

internal class MainScreenRouteCollector(
    private val overlayStack: SnapshotStateList<AppOverlay>,
    private val selectedTab: MutableState<MainTab>,
    private val notificationTicketId: MutableState<String?>,
    private val ticketsRefreshToken: MutableState<Int>,
    private val notificationTodoId: MutableState<String?>,
    private val notificationTodoCode: MutableState<String?>,
    private val twprojectRefreshToken: MutableState<Int>,
    private val homeOffersFilter: MutableState<String>,
    private val notificationClientStatus: MutableState<String?>
) : FlowCollector<S3NotificationRoute> {
    override suspend fun emit(route: S3NotificationRoute) {
        clearOverlays(overlayStack)
        // Unknown routes and "sale-bookings" keep the current tab, because their branch passes its
        // value back.
        mainScreenSetSelectedTab(
            selectedTab,
            when (route.route) {
                "tickets" -> MainTab.Tickets
                "clients" -> MainTab.Commerciale
                "rapportini" -> MainTab.Rapportini
                "twproject" -> MainTab.Twproject
                else -> selectedTab.value
            }
        )
        // Blank values from the notification are treated as absent.
        if (route.route == "tickets") {
            val ticketId = route.ticketId
            mainScreenSetNotificationTicketId(notificationTicketId, if (ticketId.isBlank()) null else ticketId)
            // The counter changes every time, even when the same ticket arrives twice; Int
            // addition wraps past MAX_VALUE.
            setTicketsRefreshToken(ticketsRefreshToken, ticketsRefreshToken.value + 1)
        }
        if (route.route == "twproject") {
            val todoId = route.todoId
            mainScreenSetNotificationTodoId(notificationTodoId, if (todoId.isBlank()) null else todoId)
            val todoCode = route.todoCode
            mainScreenSetNotificationTodoCode(notificationTodoCode, if (todoCode.isBlank()) null else todoCode)
            setTwprojectRefreshToken(twprojectRefreshToken, twprojectRefreshToken.value + 1)
        }
        if (route.route == "clients") {
            // The offers filter is reset before the clients list overlay is opened.
            mainScreenSetHomeOffersFilter(homeOffersFilter, "")
            val clientStatus = route.clientStatus
            mainScreenSetNotificationClientStatus(
                notificationClientStatus,
                if (clientStatus.isBlank()) null else clientStatus
            )
            mainScreenOpenOverlay(overlayStack, AppOverlay.ClientsList)
        }
        if (route.route == "sale-bookings") {
            // A non-numeric id such as "abc" yields null while "42" yields 42, and a blank date
            // becomes null.
            val id = route.bookingId.toIntOrNull()
            val date = route.bookingDate.takeIf { it.isNotBlank() }
            mainScreenOpenOverlay(overlayStack, AppOverlay.SaleBookings(id, date))
        }
    }
}
