/*
 * Turns an AssistantRoute into a screen change by writing the tab and overlay holders that
 * MainScreen owns. Each call clears the stack, chooses the tab from route.screen, and then pushes
 * at most one overlay. MainScreen invokes it once per route, after nulling the session's
 * navigation field.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Shows the screen an assistant turn opened (NativeAssistantSession.navigation): its tab, and its
 * overlay through the same actions as the tabs' buttons.
 */
internal class MainScreenAssistantNavigation(
    private val overlayStack: SnapshotStateList<AppOverlay>,
    private val selectedTab: MutableState<MainTab>,
    private val homeOffersFilter: MutableState<String>,
    private val notificationClientStatus: MutableState<String?>,
    private val homeRequestOwner: MutableState<String?>,
) : (AssistantRoute) -> Unit {
    /**
     * As with a push route, overlays (the chat too; its conversation stays in the session) are
     * cleared first so the routed screen is not hidden, and a screen with no tab or overlay in the
     * app ("sinottico") keeps the current tab.
     */
    override fun invoke(route: AssistantRoute) {
        clearOverlays(overlayStack)
        mainScreenSetSelectedTab(
            selectedTab,
            when (route.screen) {
                "home" -> MainTab.Home
                "twprojectTodos" -> MainTab.Twproject
                "rapportini" -> MainTab.Rapportini
                "clients", "requests", "visits", "communications", "client_offers", "offer_document", "offer_attachments" -> MainTab.Commerciale
                else -> selectedTab.value
            }
        )
        // Screens not listed in this when only change the tab, and "jpa" always pushes
        // AssistantJpa with route.draft as given. When a needed client, offer or attachment target
        // is null, the stack stays empty: "client_offers" with no client ends on the Commerciale
        // tab with no overlay.
        when (route.screen) {
            "clients" -> mainScreenClientsListAction(homeOffersFilter, notificationClientStatus, overlayStack)()
            "requests" -> mainScreenRequestsListAction(homeRequestOwner, overlayStack)()
            "visits" -> mainScreenVisitsListAction(overlayStack)()
            "communications" -> mainScreenClientCommunicationsAction(overlayStack)()
            "saleBookings" -> mainScreenSaleBookingsAction(overlayStack)()
            "client_offers" -> route.client?.let { mainScreenOpenOverlay(overlayStack, AppOverlay.ClientOffers(it)) }
            // "offer_document" opens the offer's document by itself, "offer_attachments" lists them.
            "offer_document", "offer_attachments" -> route.offer?.let {
                // The boolean is true only for "offer_document", and attachmentId is passed
                // through unchanged.
                mainScreenOpenOverlay(overlayStack, AppOverlay.OfferAttachments(it, route.screen == "offer_document", route.attachmentId))
            }
            "assistant_attachment" -> route.attachmentTarget?.let { mainScreenOpenOverlay(overlayStack, AppOverlay.AssistantAttachment(it)) }
            "jpa" -> mainScreenOpenOverlay(overlayStack, AppOverlay.AssistantJpa(route.draft))
        }
    }
}
