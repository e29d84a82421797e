/*
 * Shows a ticket list whose filters live in saveable Compose state and drive a keyed effect that
 * loads the dashboard summary and tickets from the view model. The filters are joined into a key,
 * and together with refreshToken that key restarts the load. The very first load can reuse
 * initialSummary and initialTickets when the filters match the default view for the current year
 * and open scope. Shortcut and notification inputs reset the filters through their own effects,
 * and a notified ticket is opened once it appears in the loaded list. Search text filters the
 * loaded tickets locally, and the state holders are passed down so child items can edit the
 * filters directly.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.Ticket
import it.ixvoria.s3app.data.TicketFilterOption
import it.ixvoria.s3app.data.TicketFilterOptions
import it.ixvoria.s3app.data.TicketQueryFilters
import it.ixvoria.s3app.data.TicketSummary
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.CancellationException

@Composable
internal fun TicketsScreen(
    filterOptions: TicketFilterOptions,
    initialSummary: TicketSummary,
    initialTickets: List<Ticket>,
    viewModel: S3ViewModel,
    refreshToken: Int,
    shortcutScope: String? = null,
    shortcutToken: Int = 0,
    onShortcutHandled: () -> Unit = {},
    notificationTicketId: String?,
    onNotificationTicketHandled: (String) -> Unit,
    onOpenTicket: (Ticket) -> Unit
) {
    val searchTextState = rememberSaveable(init = TicketsScreenSearchTextInit)
    var searchText by searchTextState
    // When a shortcut scope is given, the year starts at 0 instead of the current year, the same
    // value the shortcut effect sets.
    val selectedYearState = rememberSaveable {
        mutableStateOf(if (shortcutScope == null) Calendar.getInstance().get(Calendar.YEAR) else 0)
    }
    var selectedYear by selectedYearState
    val selectedStatusScopeState = rememberSaveable { mutableStateOf(shortcutScope ?: "open") }
    var selectedStatusScope by selectedStatusScopeState
    val selectedStatusState = rememberSaveable(init = TicketsScreenSelectedStatusInit)
    var selectedStatus by selectedStatusState
    val selectedPriorityState = rememberSaveable(init = TicketsScreenSelectedPriorityInit)
    var selectedPriority by selectedPriorityState
    val selectedAreaState = rememberSaveable(init = TicketsScreenSelectedAreaInit)
    var selectedArea by selectedAreaState
    val selectedClientState = rememberSaveable(init = TicketsScreenSelectedClientInit)
    var selectedClient by selectedClientState
    // Null means no override, so selectedAssignee falls back to viewModel.defaultTicketAssignee. A
    // shortcut starts with an explicit empty string, which skips that default.
    val selectedAssigneeOverrideState = rememberSaveable { mutableStateOf<String?>(if (shortcutScope == null) null else "") }
    var selectedAssigneeOverride by selectedAssigneeOverrideState
    // Saveable, so the initial data is reused at most once, even after the composable is
    // recreated.
    var didUseInitialDashboard by rememberSaveable { mutableStateOf(false) }
    val dashboardSummaryState = remember { mutableStateOf(initialSummary) }
    var dashboardSummary by dashboardSummaryState
    var dashboardTickets by remember { mutableStateOf(initialTickets) }
    // Starts in the loading state only when there are no initial tickets to show.
    var isLoading by remember { mutableStateOf(initialTickets.isEmpty()) }
    val currentYear = remember { Calendar.getInstance().get(Calendar.YEAR) }
    val selectedAssignee = selectedAssigneeOverride ?: viewModel.defaultTicketAssignee
    // Resolves the label of the selected status code, or an empty string when no option has that
    // code.
    val selectedStatusLabel = remember(selectedStatus, filterOptions.statuses) {
        filterOptions.statuses.firstOrNull { it.code == selectedStatus }?.label.orEmpty()
    }
    // Puts the unassigned sentinel first. Server assignees whose trimmed code is blank or equals
    // the sentinel are dropped, so the sentinel appears only once.
    val assigneeOptions = remember(filterOptions.assignees) {
        listOf(TicketFilterOption("__s3_unassigned_assignee__", "Non ancora assegnato")) +
            filterOptions.assignees.filter {
                it.code.trim().isNotBlank() && it.code.trim() != "__s3_unassigned_assignee__"
            }
    }

    // Keyed on the token, so the same scope can be applied again whenever the token changes.
    // onShortcutHandled runs only after every filter has been reset.
    LaunchedEffect(shortcutToken) {
        if (shortcutScope != null) {
            searchText = ""
            selectedYear = 0
            selectedStatusScope = shortcutScope
            selectedStatus = ""
            selectedPriority = ""
            selectedArea = ""
            selectedClient = ""
            selectedAssigneeOverride = ""
            onShortcutHandled()
        }
    }

    // Reloads the dashboard whenever any of the active filters changes
    val ticketFilterKey = listOf(
        selectedYear.toString(),
        selectedStatusScope,
        selectedStatus,
        selectedPriority,
        selectedArea,
        selectedClient,
        selectedAssignee
    ).joinToString("|")

    // A change to the key or to refreshToken cancels the running load and starts a new one.
    LaunchedEffect(ticketFilterKey, refreshToken) {
        // Example: a first composition with refreshToken 0, non-empty initial tickets, the current
        // year, the open scope, blank filters and no assignee override reuses the given data
        // without a network call.
        val canReuseInitialDashboard = !didUseInitialDashboard &&
            refreshToken == 0 &&
            initialTickets.isNotEmpty() &&
            selectedYear == currentYear &&
            selectedStatusScope == "open" &&
            selectedStatus.isBlank() &&
            selectedPriority.isBlank() &&
            selectedArea.isBlank() &&
            selectedClient.isBlank() &&
            selectedAssigneeOverride == null

        if (canReuseInitialDashboard) {
            dashboardSummary = initialSummary
            dashboardTickets = initialTickets
            didUseInitialDashboard = true
            isLoading = false
            return@LaunchedEffect
        }

        // Set on the fetch path too, so a later return to the default filters fetches fresh data
        // instead of reusing the initial data.
        didUseInitialDashboard = true
        isLoading = true
        try {
        viewModel.ensureTicketFilterOptions()
        val assignee = selectedAssigneeOverride ?: viewModel.defaultTicketAssignee
        // The sentinel becomes an empty risorsa with includeUnassignedRisorsa set to true. Any
        // other value is passed through unchanged.
        val activeAssignee = if (assignee == "__s3_unassigned_assignee__") "" else assignee
        val onlyUnassigned = assignee == "__s3_unassigned_assignee__"
        val filters = TicketQueryFilters(
            status = selectedStatus,
            priority = selectedPriority,
            area = selectedArea,
            cliente = selectedClient,
            risorsa = activeAssignee,
            includeUnassignedRisorsa = onlyUnassigned,
            year = selectedYear
        )
        // Combines the code and the label so either can mark the status as closed. Example: code
        // "C" with label "Chiuso" gives "c chiuso", which contains "chius".
        val normalizedStatus = "$selectedStatus $selectedStatusLabel".lowercase(Locale.ROOT)
        val isClosedScope = selectedStatusScope == "closed"
        val isOpenScope = selectedStatusScope == "open"
        val isClosedStatus = normalizedStatus.contains("chius") || normalizedStatus.contains("close")
        // The order matters: an explicit open or closed scope wins over the status. Only other
        // scopes look at the status, and a blank status loads the unified dashboard.
        val data = when {
            isOpenScope -> viewModel.loadTicketDashboard(selectedYear, filters)
            isClosedScope -> viewModel.loadClosedTicketDashboard(selectedYear, filters)
            selectedStatus.isBlank() -> viewModel.loadUnifiedTicketDashboard(selectedYear, filters)
            isClosedStatus -> viewModel.loadClosedTicketDashboard(selectedYear, filters)
            else -> viewModel.loadTicketDashboard(selectedYear, filters)
        }
        dashboardSummary = data.summary
        dashboardTickets = data.tickets
        } catch (error: CancellationException) {
            // A cancelled load belongs to outdated filters and is not reported as an error. The
            // finally block still runs.
            return@LaunchedEffect
        } catch (error: Throwable) {
            // Falls back to a fixed message when the error has no message.
            viewModel.showError(error.message ?: "Impossibile caricare i ticket.")
        } finally {
            isLoading = false
        }
    }

    // Fills in initial data that arrives later, but only when no load is running and nothing has
    // been shown yet.
    LaunchedEffect(initialSummary, initialTickets) {
        if (!isLoading && dashboardTickets.isEmpty() && initialTickets.isNotEmpty()) {
            dashboardSummary = initialSummary
            dashboardTickets = initialTickets
        }
    }

    // A notification resets the filters to the default open view for the current year, so the
    // ticket can be found in the loaded list. Because the initial data has already been used, this
    // triggers a fetch.
    LaunchedEffect(notificationTicketId) {
        if (!notificationTicketId.isNullOrBlank()) {
            searchText = ""
            selectedYear = currentYear
            selectedStatusScope = "open"
            selectedStatus = ""
            selectedPriority = ""
            selectedArea = ""
            selectedClient = ""
            selectedAssigneeOverride = null
        }
    }

    // Also keyed on the list and the loading flag, so the check runs again after each load. If the
    // ticket never appears, it is neither opened nor marked handled.
    LaunchedEffect(notificationTicketId, dashboardTickets, isLoading) {
        val ticketId = notificationTicketId?.trim().orEmpty()
        if (ticketId.isBlank() || isLoading) return@LaunchedEffect
        dashboardTickets.firstOrNull { it.id == ticketId }?.let { ticket ->
            onOpenTicket(ticket)
            onNotificationTicketHandled(ticketId)
        }
    }

    // Matches the trimmed, lowercased query against all listed fields joined by spaces, so a query
    // can also match across the boundary between two adjacent fields.
    val filteredTickets = remember(searchText, dashboardTickets) {
        val query = searchText.trim().lowercase(Locale.ROOT)
        if (query.isBlank()) {
            dashboardTickets
        } else {
            dashboardTickets.filter { ticket ->
                listOf(
                    ticket.id,
                    ticket.subject,
                    ticket.description,
                    ticket.client,
                    ticket.status,
                    ticket.priority,
                    ticket.area,
                    ticket.assignee
                ).joinToString(" ").lowercase(Locale.ROOT).contains(query)
            }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Receives the state holders rather than plain values, so edits made in the filter section
        // change ticketFilterKey and trigger a reload.
        item {
            FiltersSectionItem(
                searchText = searchTextState,
                selectedStatus = selectedStatusState,
                selectedStatusScope = selectedStatusScopeState,
                selectedPriority = selectedPriorityState,
                selectedArea = selectedAreaState,
                selectedClient = selectedClientState,
                selectedAssigneeOverride = selectedAssigneeOverrideState,
                selectedYear = selectedYearState,
                filterOptions = filterOptions,
                selectedAssignee = selectedAssignee,
                assigneeOptions = assigneeOptions,
                currentYear = currentYear
            )
        }
        item {
            SummaryCardsItem(selectedStatusScope = selectedStatusScopeState, dashboardSummary = dashboardSummaryState)
        }
        item {
            TicketsLoading(filteredTickets = filteredTickets, isLoading = isLoading)
        }
        // Ticket ids must be unique within the list, because LazyColumn does not accept duplicate
        // keys.
        items(filteredTickets, key = { it.id }) { ticket ->
            TicketRow(ticket = ticket, onOpenTicket = onOpenTicket)
        }
    }
}
