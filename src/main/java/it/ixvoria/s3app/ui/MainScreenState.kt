package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The main screen's shared state is a set of MutableState objects held by MainScreen; the
// mainScreen*Action pieces and the route collector read and write them through these helpers.

/** Removes the top overlay: what a screen's close button and back do. */
internal fun clearTopOverlay(overlayStack: SnapshotStateList<AppOverlay>) {
    overlayStack.removeLastOrNull()
}

internal fun clearOverlays(overlayStack: SnapshotStateList<AppOverlay>) {
    overlayStack.clear()
}

/** Pushes the overlay unless it is already on top, so a repeated tap opens it once. */
internal fun mainScreenOpenOverlay(overlayStack: SnapshotStateList<AppOverlay>, overlay: AppOverlay) {
    if (overlayStack.lastOrNull() != overlay) overlayStack.add(overlay)
}

/**
 * Rapportini reloads its month itself and reports back through mainScreenRapportiniRefreshedAction;
 * the other tabs reload everything, and Tickets also reloads its own dashboard through its token.
 */
internal fun mainScreenRefreshSelectedTab(
    scope: CoroutineScope,
    isMainRefreshing: MutableState<Boolean>,
    selectedTab: MutableState<MainTab>,
    rapportiniRefreshToken: MutableState<Int>,
    viewModel: S3ViewModel,
    ticketsRefreshToken: MutableState<Int>,
) {
    mainScreenSetIsMainRefreshing(isMainRefreshing, value = true)
    if (selectedTab.value == MainTab.Rapportini) {
        rapportiniRefreshToken.value += 1
        return
    }
    scope.launch {
        try {
            viewModel.refreshAll()
            if (selectedTab.value == MainTab.Tickets) setTicketsRefreshToken(ticketsRefreshToken, ticketsRefreshToken.value + 1)
        } finally {
            mainScreenSetIsMainRefreshing(isMainRefreshing, value = false)
        }
    }
}

internal fun mainScreenSetSelectedTab(selectedTab: MutableState<MainTab>, tab: MainTab) {
    selectedTab.value = tab
}

internal fun mainScreenSetIsMainRefreshing(isMainRefreshing: MutableState<Boolean>, value: Boolean) {
    isMainRefreshing.value = value
}

internal fun mainScreenRapportiniRefreshToken(rapportiniRefreshToken: MutableState<Int>): Int = rapportiniRefreshToken.value

internal fun setTicketsRefreshToken(ticketsRefreshToken: MutableState<Int>, value: Int) {
    ticketsRefreshToken.value = value
}

internal fun setTwprojectRefreshToken(twprojectRefreshToken: MutableState<Int>, value: Int) {
    twprojectRefreshToken.value = value
}

internal fun mainScreenHomeTicketToken(homeTicketToken: MutableState<Int>): Int = homeTicketToken.value

internal fun mainScreenSetHomeTicketToken(homeTicketToken: MutableState<Int>, value: Int) {
    homeTicketToken.value = value
}

internal fun mainScreenSetHomeTicketScope(homeTicketScope: MutableState<String?>, scope: String?) {
    homeTicketScope.value = scope
}

internal fun mainScreenSetHomeOffersFilter(homeOffersFilter: MutableState<String>, value: String) {
    homeOffersFilter.value = value
}

internal fun mainScreenSetHomeRequestOwner(homeRequestOwner: MutableState<String?>, owner: String?) {
    homeRequestOwner.value = owner
}

internal fun mainScreenSetNotificationClientStatus(notificationClientStatus: MutableState<String?>, value: String?) {
    notificationClientStatus.value = value
}

internal fun mainScreenNotificationTicketId(notificationTicketId: MutableState<String?>): String? = notificationTicketId.value

internal fun mainScreenSetNotificationTicketId(notificationTicketId: MutableState<String?>, ticketId: String?) {
    notificationTicketId.value = ticketId
}

internal fun mainScreenNotificationTodoId(notificationTodoId: MutableState<String?>): String? = notificationTodoId.value

internal fun mainScreenSetNotificationTodoId(notificationTodoId: MutableState<String?>, todoId: String?) {
    notificationTodoId.value = todoId
}

internal fun mainScreenNotificationTodoCode(notificationTodoCode: MutableState<String?>): String? = notificationTodoCode.value

internal fun mainScreenSetNotificationTodoCode(notificationTodoCode: MutableState<String?>, code: String?) {
    notificationTodoCode.value = code
}
