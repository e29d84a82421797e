/*
 * Turns a notification target string into main screen navigation by writing shared Compose state
 * and pushing overlays. Ticket targets set the home ticket scope, bump a token and switch to the
 * Tickets tab. Client targets set the status and offers filters before opening the clients list,
 * and "requests-mine" sets the owner to the signed-in username before opening the requests list.
 * Strings matching no branch fall through the when and change nothing.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal fun mainScreenNotificationTargetHandler(
    viewModel: S3ViewModel,
    homeTicketScope: MutableState<String?>,
    homeTicketToken: MutableState<Int>,
    selectedTab: MutableState<MainTab>,
    notificationClientStatus: MutableState<String?>,
    homeOffersFilter: MutableState<String>,
    overlayStack: SnapshotStateList<AppOverlay>,
    homeRequestOwner: MutableState<String?>
): (String) -> Unit = MainScreenNotificationTargetHandler(
    viewModel = viewModel,
    homeTicketScope = homeTicketScope,
    homeTicketToken = homeTicketToken,
    selectedTab = selectedTab,
    notificationClientStatus = notificationClientStatus,
    homeOffersFilter = homeOffersFilter,
    overlayStack = overlayStack,
    homeRequestOwner = homeRequestOwner
)

private class MainScreenNotificationTargetHandler(
    private val viewModel: S3ViewModel,
    private val homeTicketScope: MutableState<String?>,
    private val homeTicketToken: MutableState<Int>,
    private val selectedTab: MutableState<MainTab>,
    private val notificationClientStatus: MutableState<String?>,
    private val homeOffersFilter: MutableState<String>,
    private val overlayStack: SnapshotStateList<AppOverlay>,
    private val homeRequestOwner: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(target: String) {
        // Matching is exact and case-sensitive.
        when (target) {
            "tickets-open", "tickets-closed" -> {
                mainScreenSetHomeTicketScope(
                    homeTicketScope,
                    scope = if (target == "tickets-open") "open" else "closed"
                )
                // The token rises on every ticket target even if the scope is unchanged; tapping
                // "tickets-open" twice moves it from 3 to 4 to 5.
                mainScreenSetHomeTicketToken(
                    homeTicketToken,
                    value = mainScreenHomeTicketToken(homeTicketToken) + 1
                )
                mainScreenSetSelectedTab(selectedTab, MainTab.Tickets)
            }

            "visits" -> {
                mainScreenOpenOverlay(overlayStack, AppOverlay.VisitsList)
            }

            "clients-active", "clients-offers" -> {
                // "clients-active" gives status "active" and filter ""; "clients-offers" gives
                // status null and filter "with", so each target clears the other's value.
                mainScreenSetNotificationClientStatus(
                    notificationClientStatus,
                    value = if (target == "clients-active") "active" else null
                )
                mainScreenSetHomeOffersFilter(
                    homeOffersFilter,
                    value = if (target == "clients-offers") "with" else ""
                )
                mainScreenOpenOverlay(overlayStack, AppOverlay.ClientsList)
            }

            "requests-mine" -> {
                // With no signed-in user the owner becomes "", the same value the plain requests
                // list action writes.
                mainScreenSetHomeRequestOwner(
                    homeRequestOwner,
                    owner = viewModel.user?.username.orEmpty()
                )
                mainScreenOpenOverlay(overlayStack, AppOverlay.RequestsList)
            }
        }
    }
}
