/*
 * Hosts the signed-in UI around a set of remembered holders shared by the tab content, the overlay
 * host, push routing and assistant navigation, so all of these change the screen by writing the
 * same instances. Refresh tokens are Int counters handed both to their writers and to
 * MainScreenContent. Overlays form a stack in a SnapshotStateList: only the last entry is drawn,
 * full size over the Scaffold, and closing pops it. The error, missing-key and update dialogs are
 * composed outside the Box, after the overlay host.
 */
package it.ixvoria.s3app.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import it.ixvoria.s3app.notifications.S3NotificationCenter

/**
 * The signed-in screen: the tab bar over MainScreenContent, the top overlay of the stack above
 * everything, the error, missing-Twproject-key and update dialogs, the push routes and the
 * one-time notification permission request.
 */
@Composable
internal fun MainScreen(viewModel: S3ViewModel) {
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the selected tab across recreation, unlike the plain remember
    // holders, which start over.
    val selectedTab = rememberSaveable { SelectedTabState() }
    // The overlay stack is remember-only, so after a configuration change the screen returns with
    // no overlay open, on the saved tab.
    val overlayStack = remember { mutableStateListOf<AppOverlay>() }
    val isMainRefreshing = remember { mutableStateOf(false) }
    val ticketsRefreshToken = remember { mutableStateOf(0) }
    val twprojectRefreshToken = remember { mutableStateOf(0) }
    val rapportiniRefreshToken = remember { mutableStateOf(0) }
    val homeTicketScope = remember { mutableStateOf<String?>(null) }
    val homeTicketToken = remember { mutableStateOf(0) }
    val homeOffersFilter = remember { mutableStateOf("") }
    val homeRequestOwner = remember { mutableStateOf<String?>(null) }
    val notificationClientStatus = remember { mutableStateOf<String?>(null) }
    // These notification holders are passed as the same instances to both the route collector and
    // MainScreenContent.
    val notificationTicketId = remember { mutableStateOf<String?>(null) }
    val notificationTodoId = remember { mutableStateOf<String?>(null) }
    val notificationTodoCode = remember { mutableStateOf<String?>(null) }
    val showMissingTwprojectApiKey = remember { ShowMissingTwprojectApiKeyState() }
    // Raised when the client editor saves, so the client detail below it reloads.
    val clientRefreshToken = remember { mutableStateOf(0) }
    val notificationsRequested = rememberSaveable { NotificationsRequestedState() }
    val activity = LocalContext.current as? Activity

    LaunchedEffect(Unit) {
        // The flag is saved and set before asking, so a re-run of the effect after recreation does
        // not ask again. With no Activity in the context, nothing is asked but the flag is still
        // set.
        if (!notificationsRequested.value) {
            notificationsRequested.value = true
            activity?.let(S3NotificationCenter::requestPermission)
        }
    }
    LaunchedEffect(Unit) {
        // collect suspends for as long as MainScreen stays composed and feeds each route to the
        // collector. Keyed on Unit, the effect is not restarted by recomposition.
        S3NotificationCenter.routes.collect(
            MainScreenRouteCollector(
                overlayStack, selectedTab, notificationTicketId, ticketsRefreshToken, notificationTodoId,
                notificationTodoCode, twprojectRefreshToken, homeOffersFilter, notificationClientStatus,
            )
        )
    }
    // The content object is built once from the holders themselves, not their values, so it sees
    // current state on every call even though remember never rebuilds it. viewModel is the one
    // captured at first composition.
    val content = remember {
        MainScreenContent(
            isMainRefreshing, scope, selectedTab, rapportiniRefreshToken, viewModel, ticketsRefreshToken, overlayStack,
            homeTicketScope, homeTicketToken, notificationClientStatus, homeOffersFilter, homeRequestOwner,
            notificationTicketId, twprojectRefreshToken, notificationTodoId, notificationTodoCode,
            showMissingTwprojectApiKey,
        )
    }
    val assistantLauncher = remember { MainScreenAssistantLauncher(viewModel.assistant, overlayStack) }
    val assistantNavigation = remember {
        MainScreenAssistantNavigation(overlayStack, selectedTab, homeOffersFilter, notificationClientStatus, homeRequestOwner)
    }
    // Keyed on the navigation value, so each new route restarts the effect. The field is cleared
    // first so the same route is not handled twice, and the key goes back to null.
    LaunchedEffect(viewModel.assistant.navigation) {
        viewModel.assistant.navigation?.let { route ->
            viewModel.assistant.navigation = null
            assistantNavigation(route)
        }
    }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            bottomBar = {
                NavigationBar {
                    // One item per MainTab entry, in declaration order; the selected item is the
                    // one equal to selectedTab.
                    MainTab.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = selectedTab.value == tab,
                            onClick = { mainScreenSetSelectedTab(selectedTab, tab) },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            },
            floatingActionButton = { assistantLauncher.Content() },
        ) { paddingValues -> content(paddingValues) }

        // The overlay host: the top of the stack covers the tabs; back or a screen's close removes it.
        // Each overlay screen is one case `is AppOverlay.X -> XScreen(overlay.field, viewModel, close)`
        // (an object overlay: `AppOverlay.X ->`); `open(next)` pushes another overlay.
        overlayStack.lastOrNull()?.let { overlay ->
            val close: () -> Unit = { clearTopOverlay(overlayStack) }
            // open pushes on top of the current overlay, so closing the new one returns to the
            // overlay that opened it. For example, ClientDetail opens ClientEditor, and close
            // returns to ClientDetail.
            val open: (AppOverlay) -> Unit = { mainScreenOpenOverlay(overlayStack, it) }
            // BackHandler is composed only while an overlay exists, so back pops one overlay at a
            // time. Back reaches the default handling only when the stack is empty.
            BackHandler(onBack = close)
            Surface(Modifier.fillMaxSize()) {
                when (overlay) {
                    is AppOverlay.Account -> AccountScreen(viewModel, overlay.focusTwprojectApiKey, close)
                    is AppOverlay.TicketDetail -> TicketDetailScreen(overlay.ticket, viewModel, close) { open(AppOverlay.TicketAttachments(it)) }
                    is AppOverlay.TicketAttachments -> TicketAttachmentsScreen(overlay.ticket, viewModel, close)
                    // homeOffersFilter and notificationClientStatus are read as values here, so a
                    // change to either recomposes the list. The first lambda sets the status back
                    // to null.
                    AppOverlay.ClientsList -> ClientsOverlayScreen(
                        viewModel.clients, viewModel.portalCommerciali, homeOffersFilter.value, notificationClientStatus.value,
                        { mainScreenSetNotificationClientStatus(notificationClientStatus, value = null) }, close,
                        { client, offerStatus -> open(AppOverlay.ClientDetail(client.id, offerStatus)) },
                        { open(AppOverlay.ClientEditor(null)) }, viewModel::refreshClients,
                    )
                    is AppOverlay.ClientDetail -> ClientDetailScreen(
                        overlay.clientId, clientRefreshToken.value, viewModel, overlay.offerStatus, close,
                        { open(AppOverlay.ClientEditor(it)) }, { detail, offerStatus -> open(AppOverlay.ClientOffers(detail, offerStatus)) },
                        { open(AppOverlay.ClientAttachments(it)) },
                    )
                    is AppOverlay.ClientEditor -> ClientEditorScreen(overlay.detail, viewModel, close) { clientRefreshToken.value += 1 }
                    is AppOverlay.ClientAttachments -> ClientAttachmentsScreen(overlay.detail, viewModel, close)
                    is AppOverlay.OfferAttachments -> OfferAttachmentsScreen(
                        overlay.offer, overlay.opensDocumentAutomatically, overlay.attachmentId, viewModel, close,
                    )
                    // orEmpty turns a null owner into an empty string before it reaches the
                    // requests list.
                    AppOverlay.RequestsList -> RequestsOverlayScreen(
                        viewModel.requests, homeRequestOwner.value.orEmpty(), close, { open(AppOverlay.RequestEditor(it)) },
                        { open(AppOverlay.RequestEditor(null)) }, viewModel::fetchRequests,
                    )
                    AppOverlay.VisitsList -> VisitsOverlayScreen(
                        viewModel.visits, close, { open(AppOverlay.VisitEditor(it)) }, { open(AppOverlay.VisitEditor(null)) },
                        viewModel::refreshVisits,
                    )
                    is AppOverlay.TwprojectTodoEditor -> TwprojectTodoEditorScreen(overlay.todo, viewModel) {
                        // The editor's callback closes the overlay and then bumps
                        // twprojectRefreshToken by one, so the tab content underneath gets a new
                        // token.
                        close(); setTwprojectRefreshToken(twprojectRefreshToken, twprojectRefreshToken.value + 1)
                    }
                    // Opened from here, the form gets no draft and no job callback, whereas
                    // AssistantJpa passes both. Its third argument pushes an Account overlay above
                    // it, so closing Account returns to the form.
                    AppOverlay.JpaFeriePermessi -> JpaFeriePermessiScreen(viewModel, close, { open(AppOverlay.Account()) })
                    is AppOverlay.SaleBookings -> SaleBookingsScreen(viewModel, overlay.bookingId, overlay.bookingDate, close)
                    AppOverlay.ClientCommunicationsList -> ClientCommunicationsScreen(
                        viewModel, close, { open(AppOverlay.ClientCommunicationEditor(null)) },
                        { open(AppOverlay.ClientCommunicationEditor(it)) }, { open(AppOverlay.ClientCommunicationAttachments(it)) },
                    )
                    is AppOverlay.ClientCommunicationEditor -> ClientCommunicationEditorScreen(overlay.record, viewModel, close)
                    is AppOverlay.ClientCommunicationAttachments -> ClientCommunicationAttachmentsScreen(overlay.record, viewModel, close)
                    is AppOverlay.RequestEditor -> RequestEditorScreen(overlay.record, viewModel, close)
                    is AppOverlay.VisitEditor -> VisitEditorScreen(overlay.record, viewModel, close)
                    is AppOverlay.ClientOffers -> ClientOffersScreen(overlay.detail, viewModel, close) { open(AppOverlay.OfferAttachments(it)) }
                    AppOverlay.Assistant -> AssistantScreen(viewModel.assistant, close)
                    is AppOverlay.AssistantAttachment -> AssistantAttachmentScreen(overlay.target, viewModel, close)
                    is AppOverlay.AssistantJpa -> JpaFeriePermessiScreen(
                        viewModel, close, { open(AppOverlay.Account()) }, overlay.draft, viewModel.assistant::registerJpaJob,
                    )
                    else -> {}
                }
            }
        }
    }

    // Shown while lastError is non-null. Both the OK button and dismissing from outside go through
    // DismissErrorFunction.
    viewModel.lastError?.let { message ->
        AlertDialog(
            onDismissRequest = DismissErrorFunction(viewModel),
            confirmButton = { TextButton(onClick = DismissErrorFunction(viewModel)) { Text("OK") } },
            title = { Text("Errore") },
            text = { Text(message) },
        )
    }
    // Both dialogs are composed on every pass; the missing-key dialog also receives the overlay
    // stack.
    MissingTwprojectApiKeyDialog(showMissingTwprojectApiKey, overlayStack)
    AppUpdateDialog(viewModel)
}
