/*
 * Draws the main screen body inside a pull-to-refresh wrapper and shows one tab screen, chosen by
 * the selected tab state. All state comes from the caller as MutableState objects plus a snapshot
 * list of overlays. Tab screens read these values, and the action factories write to them. A
 * change made in one place, such as the home notification handler setting the ticket scope or the
 * tab, shows up in another tab on the next recomposition. Refresh runs through
 * mainScreenRefreshSelectedTabAction, which gets the refreshing flag, the selected tab and both
 * refresh tokens.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every field is a reference owned by the caller. Writes made by the
 * actions built below go straight into the caller's states.
 */
internal class MainScreenContent(
    private val isMainRefreshing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val selectedTab: MutableState<MainTab>,
    private val rapportiniRefreshToken: MutableState<Int>,
    private val viewModel: S3ViewModel,
    private val ticketsRefreshToken: MutableState<Int>,
    private val overlayStack: SnapshotStateList<AppOverlay>,
    private val homeTicketScope: MutableState<String?>,
    private val homeTicketToken: MutableState<Int>,
    private val notificationClientStatus: MutableState<String?>,
    private val homeOffersFilter: MutableState<String>,
    private val homeRequestOwner: MutableState<String?>,
    private val notificationTicketId: MutableState<String?>,
    private val twprojectRefreshToken: MutableState<Int>,
    private val notificationTodoId: MutableState<String?>,
    private val notificationTodoCode: MutableState<String?>,
    private val showMissingTwprojectApiKey: MutableState<Boolean>,
) {
    /**
     * The operator lets an instance be called like a composable function. The given padding is
     * applied after fillMaxSize, so the content fills the area left inside it.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        // The indicator follows isMainRefreshing.value. The refresh lambda is not remembered, so
        // it is rebuilt on every recomposition.
        S3PullRefresh(
            isRefreshing = isMainRefreshing.value,
            onRefresh = mainScreenRefreshSelectedTabAction(
                scope = scope,
                isMainRefreshing = isMainRefreshing,
                selectedTab = selectedTab,
                rapportiniRefreshToken = rapportiniRefreshToken,
                viewModel = viewModel,
                ticketsRefreshToken = ticketsRefreshToken,
            ),
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) {
            // This branch reads selectedTab.value, so switching tabs recomposes it. Any MainTab
            // value not listed falls to the else branch and draws nothing.
            when (selectedTab.value) {
                // remember has no keys, so each overlay action keeps the lambda from first
                // composition while this branch stays shown. The notification handler and the
                // broadcast sender are rebuilt on every recomposition. The handler gets the ticket
                // scope, token, tab, filter and owner states, so it can change all of them.
                MainTab.Home -> HomeScreen(
                    viewModel.user,
                    viewModel.ticketSummary,
                    viewModel.portalOverview,
                    viewModel.requests,
                    viewModel.visits,
                    remember { mainScreenOpenAccountAction(overlayStack) },
                    remember { mainScreenJpaFeriePermessiAction(overlayStack) },
                    remember { mainScreenSaleBookingsAction(overlayStack) },
                    mainScreenNotificationTargetHandler(
                        viewModel = viewModel,
                        homeTicketScope = homeTicketScope,
                        homeTicketToken = homeTicketToken,
                        selectedTab = selectedTab,
                        notificationClientStatus = notificationClientStatus,
                        homeOffersFilter = homeOffersFilter,
                        overlayStack = overlayStack,
                        homeRequestOwner = homeRequestOwner,
                    ),
                    mainScreenSendBroadcastNotification(viewModel),
                )
                // Tickets gets plain values, not states, so a new scope, token or notification id
                // recomposes it with the new argument. The clear actions write back to
                // homeTicketScope and notificationTicketId.
                MainTab.Tickets -> TicketsScreen(
                    viewModel.ticketFilterOptions,
                    viewModel.ticketDashboardSummary,
                    viewModel.tickets,
                    viewModel,
                    ticketsRefreshToken.value,
                    homeTicketScope.value,
                    homeTicketToken.value,
                    remember { mainScreenClearTicketScopeAction(homeTicketScope) },
                    notificationTicketId.value,
                    remember { mainScreenClearNotificationTicketAction(notificationTicketId) },
                    remember { mainScreenTicketDetailAction(overlayStack) },
                )
                MainTab.Twproject -> TwprojectScreen(
                    viewModel,
                    twprojectRefreshToken.value,
                    notificationTodoId.value,
                    notificationTodoCode.value,
                    remember { mainScreenClearNotificationTodoAction(notificationTodoId, notificationTodoCode) },
                    mainScreenTodoEditorAction(viewModel, overlayStack, showMissingTwprojectApiKey),
                    onCreateTodo = { mainScreenRequestTwprojectTodoEditor(viewModel, overlayStack, showMissingTwprojectApiKey, null) },
                )
                // mainScreenRapportiniRefreshedAction gets both the token and the refreshing flag, so
                // the screen can act on each.
                MainTab.Rapportini -> RapportiniScreen(
                    viewModel,
                    rapportiniRefreshToken.value,
                    remember { mainScreenRapportiniRefreshedAction(rapportiniRefreshToken, isMainRefreshing) },
                )
                // The clients and requests actions get the same filter, status and owner states
                // that the home notification handler writes.
                MainTab.Commerciale -> CommercialeScreen(
                    remember { mainScreenClientsListAction(homeOffersFilter, notificationClientStatus, overlayStack) },
                    remember { mainScreenRequestsListAction(homeRequestOwner, overlayStack) },
                    remember { mainScreenVisitsListAction(overlayStack) },
                    remember { mainScreenClientCommunicationsAction(overlayStack) },
                )
                else -> {}
            }
        }
    }
}
