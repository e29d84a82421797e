/*
 * Builds the Compose screens of the sales area: a filterable client list, a filterable task list,
 * a searchable visit list, a hub page with buttons to each, and full-screen wrappers with a close
 * button. Each list screen keeps its search text and filters in saveable state and derives the
 * shown rows with remember blocks keyed on that state, so filtering reruns only when an input
 * changes. Client and visit lists reload through a caller-supplied suspend callback behind a
 * pull-to-refresh guard. The task list loads its own rows per scope ("mine" or "mine + team") and
 * uses a generation counter, so a late or superseded load can never overwrite the rows of the
 * scope now on screen.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.PortalUser
import it.ixvoria.s3app.data.RequestRecord
import it.ixvoria.s3app.data.TicketFilterOption
import it.ixvoria.s3app.data.VisitRecord
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Shows clients filtered by a debounced text search and by province, country, status, sales rep
 * and offers. Each filter is a code string, and a blank code means "no filter". A notification can
 * preset the status filter. onOpenDetail also receives the current offer status, so the detail can
 * show the same offer subset as the list.
 */
@Composable
fun ClientsScreen(
    clients: List<ClientRecord>,
    commerciali: List<PortalUser>,
    initialOffersFilter: String = "",
    notificationClientStatus: String? = null,
    onNotificationClientStatusHandled: (String) -> Unit = {},
    onOpenDetail: (ClientRecord, String) -> Unit,
    onAdd: () -> Unit,
    onRefresh: suspend () -> Unit
) {
    // The field edits searchText at once, but filtering reads debouncedSearchText, so the list is
    // not refiltered on every keystroke.
    var searchText by rememberSaveable { mutableStateOf("") }
    var debouncedSearchText by rememberSaveable { mutableStateOf("") }
    var selectedProvince by rememberSaveable { mutableStateOf("") }
    var selectedCountry by rememberSaveable { mutableStateOf("") }
    var selectedClientStatus by rememberSaveable { mutableStateOf("") }
    var selectedCommerciale by rememberSaveable { mutableStateOf("") }
    // Seeds the offers filter only when the state is first created; a later change of
    // initialOffersFilter does not reset it, because rememberSaveable ignores new initial values.
    var selectedOffersFilter by rememberSaveable { mutableStateOf(initialOffersFilter) }
    var selectedOfferStatus by rememberSaveable { mutableStateOf("") }
    // Kept with remember rather than rememberSaveable, so a spinner never survives recreation
    // without the coroutine that would clear it.
    var isRefreshing by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // Options are rebuilt only when the client list changes. Blank and "-" placeholders are
    // dropped, and duplicates are compared without case, so "Roma" and "ROMA" give one option, the
    // one met first.
    val provinceOptions = remember(clients) {
        clients
            .map { it.province.trim() }
            .filter { it.isNotBlank() && it != "-" }
            .distinctBy { it.lowercase() }
            .sorted()
            .map { TicketFilterOption(code = it, label = it) }
    }
    val countryOptions = remember(clients) {
        clients
            .map { it.country.trim() }
            .filter { it.isNotBlank() && it != "-" }
            .distinctBy { it.lowercase() }
            .sorted()
            .map { TicketFilterOption(code = it, label = it) }
    }
    // These codes are the exact strings matched in the offers branch of filteredClients; a new
    // option needs a matching branch there, or it falls to `else` and filters nothing.
    val offersOptions = remember {
        listOf(
            TicketFilterOption("with", "Con offerte"),
            TicketFilterOption("without", "Senza offerte"),
            TicketFilterOption("multi", "Piu di una offerta")
        )
    }
    val clientStatusOptions = remember {
        listOf(
            TicketFilterOption("active", "Attivo"),
            TicketFilterOption("blocked", "Bloccato")
        )
    }
    // A rep without a usable name is labelled by its code, and one with a blank code is dropped,
    // since a blank code would mean "no filter". Options are deduplicated on the code without case
    // and sorted by label. For example, code " AB " with name "-" gives ("AB", "AB").
    val commercialeOptions = remember(commerciali) {
        commerciali
            .map { user ->
                TicketFilterOption(
                    code = user.code.trim(),
                    label = user.name.trim().takeIf { it.isNotBlank() && it != "-" } ?: user.code.trim()
                )
            }
            .filter { it.code.isNotBlank() }
            .distinctBy { it.code.lowercase() }
            .sortedBy { it.label.lowercase() }
    }
    // Debounce typing; clearing the search applies immediately
    LaunchedEffect(searchText) {
        if (searchText.isBlank()) {
            debouncedSearchText = searchText
        } else {
            // Each change of searchText cancels this effect and starts a new one, so the pending
            // delay is abandoned. Typing "ros" quickly therefore updates the debounced text once,
            // 500 ms after the last key.
            delay(500)
            debouncedSearchText = searchText
        }
    }
    // Runs again only when notificationClientStatus takes a new value; a null or blank value does
    // nothing.
    LaunchedEffect(notificationClientStatus) {
        val status = notificationClientStatus?.trim().orEmpty()
        if (status.isNotBlank()) {
            searchText = ""
            debouncedSearchText = ""
            selectedProvince = ""
            selectedCountry = ""
            // Every other filter except the offer status is cleared, so the list shows exactly the
            // clients with the notified status. selectedOfferStatus is left as it was.
            selectedClientStatus = status
            selectedCommerciale = ""
            selectedOffersFilter = ""
            // Hands the applied status back, so the caller can mark the notification as consumed.
            onNotificationClientStatusHandled(status)
        }
    }
    val filteredClients = remember(
        clients,
        debouncedSearchText,
        selectedProvince,
        selectedCountry,
        selectedClientStatus,
        selectedCommerciale,
        selectedOffersFilter,
        selectedOfferStatus
    ) {
        // The needle is matched against all the text fields joined by spaces. A needle with a
        // space can therefore span two fields, e.g. "roma rm" matches a client with city "Roma"
        // and province "RM".
        val needle = debouncedSearchText.trim().lowercase()
        // Every condition must hold. Province, country, status and rep compare without case
        // against the stored values, and each condition passes when its selection is blank.
        clients.filter {
            (
                needle.isBlank() || listOf(
                    it.businessName,
                    it.code,
                    it.city,
                    it.province,
                    it.address,
                    it.country
                ).joinToString(" ").lowercase().contains(needle)
                ) &&
                (selectedProvince.isBlank() || it.province.equals(selectedProvince, ignoreCase = true)) &&
                (selectedCountry.isBlank() || it.country.equals(selectedCountry, ignoreCase = true)) &&
                (selectedClientStatus.isBlank() || it.clientStatus.equals(selectedClientStatus, ignoreCase = true)) &&
                (selectedCommerciale.isBlank() || it.commercialeCode.equals(selectedCommerciale, ignoreCase = true)) &&
                when (selectedOffersFilter) {
                    "with" -> it.matchingOffersCount(selectedOfferStatus) > 0
                    "without" -> it.matchingOffersCount(selectedOfferStatus) <= 0
                    "multi" -> it.matchingOffersCount(selectedOfferStatus) > 1
                    else -> true
                }
        }
    }
    // Counts the debounced text, not the raw field, so the chip lags typing by the debounce delay.
    // The offer status also counts on its own, even when no offers filter is chosen.
    val activeFiltersCount = listOf(
        debouncedSearchText,
        selectedProvince,
        selectedCountry,
        selectedClientStatus,
        selectedCommerciale,
        selectedOffersFilter,
        selectedOfferStatus
    ).count { it.trim().isNotBlank() }
    // Totals follow the selected offer status. With status "inactive", a client with 5 offers of
    // which 2 are active adds 3.
    val totalOffersCount = filteredClients.sumOf { it.matchingOffersCount(selectedOfferStatus) }
    val totalAttachmentsCount = filteredClients.sumOf { it.attachmentsCount }

    S3PullRefresh(
        isRefreshing = isRefreshing,
        onRefresh = {
            if (!isRefreshing) {
                // The isRefreshing check above drops a second pull while one is running. The
                // finally block clears the spinner even when onRefresh throws.
                coroutineScope.launch {
                    isRefreshing = true
                    try {
                        onRefresh()
                    } finally {
                        isRefreshing = false
                    }
                }
            }
        },
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(16.dp)
        ) {
            item {
                PortalOverviewCard(title = "Clienti") {
                    S3TextActionField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = "Cerca cliente",
                        actionIcon = Icons.Filled.Add,
                        actionLabel = "Crea cliente",
                        onAction = onAdd
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Shown only when at least one filter is set. The reset button is disabled
                        // in the same case, because there is nothing to clear.
                        if (activeFiltersCount > 0) TicketInfoChip("Filtri $activeFiltersCount")
                        SmallOutlinedButton(label = "Reset filtri", onClick = {
                            searchText = ""
                            selectedProvince = ""
                            selectedCountry = ""
                            selectedClientStatus = ""
                            selectedCommerciale = ""
                            selectedOffersFilter = ""
                            selectedOfferStatus = ""
                        }, enabled = activeFiltersCount > 0)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The displayed value is the label of the selected code; an empty or
                        // unknown selection reads "Tutte".
                        TicketSelector(
                            label = "Provincia",
                            value = provinceOptions.firstOrNull { it.code == selectedProvince }?.label ?: "Tutte",
                            options = provinceOptions,
                            onSelect = { selectedProvince = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                        TicketSelector(
                            label = "Paese",
                            value = countryOptions.firstOrNull { it.code == selectedCountry }?.label ?: "Tutti",
                            options = countryOptions,
                            onSelect = { selectedCountry = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TicketSelector(
                            label = "Stato",
                            value = clientStatusOptions.firstOrNull { it.code == selectedClientStatus }?.label ?: "Tutti",
                            options = clientStatusOptions,
                            onSelect = { selectedClientStatus = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                        // The selected rep reads as "label (code)" so two reps with the same name
                        // can be told apart; the option list itself shows labels only.
                        TicketSelector(
                            label = "Commerciale",
                            value = commercialeOptions.firstOrNull { it.code == selectedCommerciale }
                                ?.let { "${it.label} (${it.code})" }
                                ?: "Tutti",
                            options = commercialeOptions,
                            onSelect = { selectedCommerciale = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TicketSelector(
                            label = "Offerte",
                            value = offersOptions.firstOrNull { it.code == selectedOffersFilter }?.label ?: "Tutte",
                            options = offersOptions,
                            onSelect = {
                                selectedOffersFilter = it
                                if (it == "without") {
                                    // "Without offers" is meant to apply to all of a client's
                                    // offers, so any offer status is cleared when it is chosen.
                                    // The status can still be set again afterwards.
                                    selectedOfferStatus = ""
                                }
                            },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                        // The offer status also narrows the count used by the offers filter, the
                        // totals and each card. With the offers filter blank it changes only the
                        // counts, not which clients are listed.
                        TicketSelector(
                            label = "Stato offerta",
                            value = when (selectedOfferStatus) {
                                "active" -> "Attive"
                                "inactive" -> "Non attive"
                                else -> "Tutte"
                            },
                            options = listOf(
                                TicketFilterOption("active", "Attive"),
                                TicketFilterOption("inactive", "Non attive")
                            ),
                            onSelect = { selectedOfferStatus = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                    PortalMetricRow(
                        listOf(
                            "Clienti" to filteredClients.size.toString(),
                            "Offerte" to totalOffersCount.toString(),
                            "Allegati" to totalAttachmentsCount.toString()
                        )
                    )
                }
            }
            // Rows are keyed by client id, so Compose keeps each card's state attached to the
            // right client as filtering reorders or removes rows.
            items(filteredClients, key = { it.id }) { client ->
                ClientCard(client = client, selectedOfferStatus = selectedOfferStatus, onOpenDetail = { onOpenDetail(client, selectedOfferStatus) })
            }
        }
    }
}

/**
 * Picks the count that matches an offer status code: "active" uses the active count, "inactive"
 * the rest, anything else (including blank) the total. For example, offersCount 4 and
 * activeOffersCount 1 give 3 for "inactive". coerceAtLeast keeps the result at 0 if the active
 * count ever exceeds the total.
 */
internal fun ClientRecord.matchingOffersCount(offerStatus: String): Int {
    return when (offerStatus) {
        "active" -> activeOffersCount
        "inactive" -> (offersCount - activeOffersCount).coerceAtLeast(0)
        else -> offersCount
    }
}

/**
 * One client of the list: name, code and place, status and the counts; a tap opens the detail.
 * The offers count follows the selected offer status, as the list's filter and totals do.
 */
@Composable
internal fun ClientCard(client: ClientRecord, selectedOfferStatus: String, onOpenDetail: () -> Unit) {
    CardItem(onClick = onOpenDetail) {
        Text(client.businessName, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        // Skips blank and "-" parts, so a client with no address reads like "C001 · Roma · RM"
        // without empty separators.
        Text(
            listOf(client.code, client.address, client.city, client.province, client.country).filter { it.isNotBlank() && it != "-" }.joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the exact code "blocked" is shown red; every other status, including blank,
            // gets the green badge.
            TicketBadge(client.clientStatusLabel, if (client.clientStatus == "blocked") S3Palette.priorityRed else S3Palette.priorityGreen)
            TicketInfoChip("Offerte ${client.matchingOffersCount(selectedOfferStatus)}")
            TicketInfoChip("Allegati ${client.attachmentsCount}")
        }
    }
}

/**
 * Shows tasks in one of two scopes and filters them locally by text, mode, type, owner, creator
 * and group. Rows for the current scope come from onLoadRequests(allScope). Until the first "mine"
 * load finishes, the caller's requests list is shown instead.
 */
@Composable
fun RequestsScreen(
    requests: List<RequestRecord>,
    initialOwner: String = "",
    onEdit: (RequestRecord) -> Unit,
    onAdd: () -> Unit,
    onLoadRequests: suspend (Boolean) -> List<RequestRecord>
) {
    var searchText by rememberSaveable { mutableStateOf("") }
    // Seeds the owner filter once from initialOwner, in the same way the offers filter is seeded
    // on the clients screen.
    var selectedOwner by rememberSaveable { mutableStateOf(initialOwner) }
    var requestMode by rememberSaveable { mutableStateOf("open") }
    var isRefreshing by remember { mutableStateOf(false) }
    var showAllRequests by rememberSaveable { mutableStateOf(false) }
    var selectedType by rememberSaveable { mutableStateOf("") }
    var selectedCreator by rememberSaveable { mutableStateOf("") }
    var selectedGroup by rememberSaveable { mutableStateOf("") }
    // The scope that loadedRequests belongs to. Null until a load succeeds, so visibleRequests can
    // tell fresh rows from stale ones.
    var loadedScope by remember { mutableStateOf<Boolean?>(null) }
    var loadedRequests by remember { mutableStateOf<List<RequestRecord>>(emptyList()) }
    // Incremented by every load. Only the load holding the latest number may publish rows, publish
    // errors or stop the spinner.
    var loadGeneration by remember { mutableStateOf(0) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // Loads can overlap, because the effect and pull-to-refresh launch them separately. Each load
    // takes the next generation and checks it again after the suspend call. For example, load 1
    // starts, a pull starts load 2, and load 1 returns later: it finds 2 != 1 and discards its
    // rows.
    suspend fun loadRequestsForScope(allScope: Boolean) {
        loadGeneration += 1
        val requestGeneration = loadGeneration
        isRefreshing = true
        loadError = null
        try {
            val loaded = onLoadRequests(allScope)
            // Throws if the calling coroutine was cancelled during the load, e.g. when the effect
            // restarts after a scope toggle, so the abandoned result is never written.
            currentCoroutineContext().ensureActive()
            // Results of a superseded load or of a scope no longer shown are dropped
            if (requestGeneration == loadGeneration && allScope == showAllRequests) {
                loadedRequests = loaded
                loadedScope = allScope
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so that cancellation ends the coroutine instead of being reported as a load
            // error.
            throw cancellation
        } catch (exception: Exception) {
            if (requestGeneration == loadGeneration && allScope == showAllRequests) {
                loadError = exception.message ?: "Impossibile caricare i task."
            }
        } finally {
            // An outdated load leaves the spinner alone, because a newer load still owns it and
            // will clear it itself.
            if (requestGeneration == loadGeneration) isRefreshing = false
        }
    }

    // Runs on first composition and again on each scope toggle; the old run is cancelled first.
    LaunchedEffect(showAllRequests) {
        loadRequestsForScope(showAllRequests)
    }

    // Fresh rows are used when they match the scope on screen. "Mine + team" shows nothing until
    // its load arrives, and "mine" falls back to the caller's list meanwhile.
    val visibleRequests = when {
        loadedScope == showAllRequests -> loadedRequests
        showAllRequests -> emptyList()
        else -> requests
    }
    // Recomputed only when the visible rows or a filter change; the matching rules are those of
    // RequestRecord.matchesFilters.
    val filteredRequests = remember(
        visibleRequests,
        searchText,
        selectedOwner,
        selectedType,
        requestMode,
        selectedCreator,
        selectedGroup
    ) {
        visibleRequests.filter {
            it.matchesFilters(
                searchText,
                requestMode,
                selectedType,
                selectedOwner,
                selectedCreator,
                selectedGroup
            )
        }
    }
    // The scope is read when the pull happens, so the refresh reloads the scope the user was
    // looking at.
    S3PullRefresh(
        isRefreshing = isRefreshing,
        onRefresh = {
            val requestedAllScope = showAllRequests
            if (!isRefreshing) coroutineScope.launch { loadRequestsForScope(requestedAllScope) }
        },
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(16.dp)
        ) {
            item {
                PortalOverviewCard(title = "Task") {
                    S3TextActionField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = "Cerca task",
                        actionIcon = Icons.Filled.Add,
                        actionLabel = "Nuovo task",
                        onAction = onAdd
                    )
                    // Scrolls sideways: the mode chips and the scope button are wider than a phone screen.
                    Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        S3StatusTabs(
                            selected = requestMode,
                            onSelect = { requestMode = it },
                            options = requestModeOptions
                        )
                        // Toggling the scope resets the mode and clears the four selectors,
                        // because their options come from the rows of the other scope. The search
                        // text is kept.
                        SmallOutlinedButton(label = if (showAllRequests) "Mie + team" else "Solo mie", onClick = {
                            showAllRequests = !showAllRequests
                            requestMode = "open"
                            selectedOwner = ""
                            selectedType = ""
                            selectedCreator = ""
                            selectedGroup = ""
                        })
                        Spacer(modifier = Modifier.weight(1f))
                        // The weighted spacer pushes the count chip to the far end of the row.
                        TicketInfoChip("${filteredRequests.size} task")
                    }
                    PortalMetricRow(
                        listOf(
                            "Filtrati" to filteredRequests.size.toString(),
                            "In corso" to filteredRequests.count { it.isInProgressRequest() }.toString(),
                            "Performati" to filteredRequests.count { it.isPerformedRequest() }.toString()
                        ),
                        compact = true
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The owner options keep a label as the code when the code is missing, so
                        // owners known only by name can still be picked. The value shows the
                        // selected option's label, or "Tutti".
                        TicketSelector(
                            label = "Assegnatario",
                            value = requestsOptions(visibleRequests, selectedOwner, RequestOwnerCodeSelector, RequestOwnerSelector, includeMissingCodeAsLabel = true).firstOrNull { it.code == selectedOwner }?.label ?: "Tutti",
                            options = requestsOptions(visibleRequests, selectedOwner, RequestOwnerCodeSelector, RequestOwnerSelector, includeMissingCodeAsLabel = true),
                            onSelect = { selectedOwner = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                        TicketSelector(
                            label = "Tipo",
                            value = requestsOptions(visibleRequests, selectedType, RequestTypeCodeSelector, RequestTypeDescriptionSelector).firstOrNull { it.code == selectedType }?.label ?: "Tutti",
                            options = requestsOptions(visibleRequests, selectedType, RequestTypeCodeSelector, RequestTypeDescriptionSelector),
                            onSelect = { selectedType = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                        TicketSelector(
                            label = "Creato da",
                            value = requestsOptions(visibleRequests, selectedCreator, RequestCreatorCodeSelector, RequestCreatorSelector).firstOrNull { it.code == selectedCreator }?.label ?: "Tutti",
                            options = requestsOptions(visibleRequests, selectedCreator, RequestCreatorCodeSelector, RequestCreatorSelector),
                            onSelect = { selectedCreator = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                        TicketSelector(
                            label = "Gruppo",
                            value = requestsOptions(visibleRequests, selectedGroup, RequestGroupCodeSelector, RequestGroupNameSelector).firstOrNull { it.code == selectedGroup }?.label ?: "Tutti",
                            options = requestsOptions(visibleRequests, selectedGroup, RequestGroupCodeSelector, RequestGroupNameSelector),
                            onSelect = { selectedGroup = it },
                            includeEmptyOption = true,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            // Errors are shown above the list and do not hide rows already loaded, so the user
            // still sees the last good data.
            if (!loadError.isNullOrBlank()) {
                item { InfoBanner(message = loadError.orEmpty(), isError = true) }
            }
            // The empty card also appears while the "mine + team" scope is still loading, since
            // its row list is empty until then.
            if (
                filteredRequests.isEmpty()
            ) {
                item {
                    PortalEmptyCard(
                        title = "Nessun task trovato",
                        message = "Premi il pulsante registrazione per inserire un nuovo task."
                    )
                }
            }
            // Keyed by task id so rows keep their identity across reloads and filter changes.
            items(filteredRequests, key = { it.id }) { request ->
                RequestCard(request = request, onEdit = RequestEditAction(onEdit, request))
            }
        }
    }
}

// Builds distinct filter options; the current selection is kept even if no request carries it anymore
internal fun requestsOptions(
    requests: List<RequestRecord>,
    selectedCode: String,
    codeSelector: (RequestRecord) -> String,
    labelSelector: (RequestRecord) -> String,
    includeMissingCodeAsLabel: Boolean = false
): List<TicketFilterOption> = requests
    .map { request ->
        val labelValue = labelSelector(request).trim()
        // Both values are trimmed, so " X1" and "X1" give the same option.
        val codeValue = codeSelector(request).trim()
        // A blank code becomes the label only when includeMissingCodeAsLabel is set. Otherwise it
        // stays blank, and the filter below drops the row. Example: code "" and label "Rossi" give
        // ("Rossi", "Rossi") with the flag set, and no option without it.
        val effectiveCode = codeValue.ifBlank { if (includeMissingCodeAsLabel) labelValue else codeValue }
        // A blank label falls back to the code; distinctBy then keeps the first label seen for
        // each code.
        TicketFilterOption(effectiveCode, labelValue.ifBlank { codeValue })
    }
    .filter { it.code.isNotBlank() }
    .distinctBy { it.code }
    .toMutableList()
    .apply {
        // For example, with selectedCode "G9" and no row in group G9, ("G9", "G9") is added, so
        // the selector can still show and clear the active filter.
        if (selectedCode.isNotBlank() && none { it.code == selectedCode }) {
            add(TicketFilterOption(selectedCode, selectedCode))
        }
    }
    .sortedBy { it.label.lowercase() }

// The modes RequestRecord.matchesFilters knows; "all" leaves the status unfiltered.
private val requestModeOptions = listOf(
    TicketFilterOption("open", "Aperte"),
    TicketFilterOption("closed", "Chiuse"),
    TicketFilterOption("overdue", "Scadute"),
    TicketFilterOption("all", "Tutte")
)

// "4-close" is the closed status, as in RequestRecord.matchesFilters; every other status is still in progress.
private fun RequestRecord.isPerformedRequest(): Boolean = status.trim().equals("4-close", ignoreCase = true)

/**
 * Every status other than "4-close", including blank, counts as in progress, so the two metrics
 * always add up to the filtered total.
 */
private fun RequestRecord.isInProgressRequest(): Boolean = !isPerformedRequest()

@Composable
private fun RequestCard(request: RequestRecord, onEdit: () -> Unit) {
    CardItem(onClick = onEdit) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(request.objectName, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            // Shows the raw status code, not a label.
            TicketInfoChip(request.status)
        }
        Text("${request.typeDescription} · ${request.subjectName}", style = MaterialTheme.typography.bodySmall)
        // The due date and time are formatted together by formatRequestDueDate.
        Text("Scadenza: ${formatRequestDueDate(request.dueDate, request.dueTime)} · In carico a: ${request.owner}", style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Lists visits with an immediate, non-debounced text search and a guarded pull-to-refresh, in the
 * same way as ClientsScreen.
 */
@Composable
fun VisitsScreen(
    visits: List<VisitRecord>,
    onEdit: (VisitRecord) -> Unit,
    onAdd: () -> Unit,
    onRefresh: suspend () -> Unit
) {
    var searchText by rememberSaveable { mutableStateOf("") }
    var isRefreshing by remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // A blank needle returns the input list itself, skipping the filter pass.
    val filteredVisits = remember(visits, searchText) {
        val needle = searchText.trim().lowercase()
        // The visit date is searched as its stored text, so a search finds a date only when typed
        // in that same form.
        if (needle.isBlank()) visits else visits.filter {
            listOf(it.company, it.salesperson, it.personMet, it.note, it.visitDate)
                .joinToString(" ")
                .lowercase()
                .contains(needle)
        }
    }
    S3PullRefresh(
        isRefreshing = isRefreshing,
        onRefresh = {
            if (!isRefreshing) {
                coroutineScope.launch {
                    isRefreshing = true
                    try {
                        onRefresh()
                    } finally {
                        isRefreshing = false
                    }
                }
            }
        },
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            contentPadding = PaddingValues(16.dp)
        ) {
            item {
                PortalOverviewCard(title = "Visite") {
                    S3TextActionField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = "Cerca visita",
                        actionIcon = Icons.Filled.Add,
                        actionLabel = "Nuova visita",
                        onAction = onAdd
                    )
                }
            }
            // Rows are addressed by index into filteredVisits; the key, content type and row
            // content are all built from that same list, so they always describe the same visit.
            items(filteredVisits.size, key = VisitsItemsKey(VisitKeySelector, filteredVisits), contentType = VisitsItemsContentType(VisitsItemsNoContentType, filteredVisits)) { index ->
                VisitsItemContent(filteredVisits, onEdit)(this, index)
            }
        }
    }
}

/**
 * A static hub page. The metrics are fixed strings, not loaded data, and each button only calls
 * its navigation callback.
 */
@Composable
fun CommercialeScreen(
    onOpenClients: () -> Unit,
    onOpenRequests: () -> Unit,
    onOpenVisits: () -> Unit,
    onOpenCommunications: () -> Unit
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(16.dp)
    ) {
        item {
            PortalOverviewCard(title = "Modulo Commerciale") {
                // The "4" matches the four buttons below; it is a literal, so it must be updated
                // by hand if a module is added.
                PortalMetricRow(
                    listOf(
                        "Moduli" to "4",
                        "Clienti" to "Pronti",
                        "Task" to "Pronti",
                        "Mail interne" to "Pronto",
                        "Visite" to "Pronte"
                    )
                )
            }
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = onOpenClients, shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f)) {
                        Text("Clienti")
                    }
                    Button(onClick = onOpenRequests, shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f)) {
                        Text("Task")
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = onOpenCommunications, shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f)) {
                        Text("Mail interne")
                    }
                    Button(onClick = onOpenVisits, shape = RoundedCornerShape(12.dp), modifier = Modifier.weight(1f)) {
                        Text("Visite")
                    }
                }
            }
        }
    }
}

/**
 * Wraps ClientsScreen in a Scaffold with a title and a close button. The notification parameters
 * have no defaults here, so every caller must decide how notifications are handled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientsOverlayScreen(
    clients: List<ClientRecord>,
    commerciali: List<PortalUser>,
    initialOffersFilter: String = "",
    notificationClientStatus: String?,
    onNotificationClientStatusHandled: (String) -> Unit,
    onClose: () -> Unit,
    onOpenDetail: (ClientRecord, String) -> Unit,
    onAdd: () -> Unit,
    onRefresh: suspend () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gestione clienti") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Outlined.Close, contentDescription = "Chiudi")
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // innerPadding from the Scaffold keeps the list below the top bar instead of under it.
            ClientsScreen(
                clients = clients,
                commerciali = commerciali,
                initialOffersFilter = initialOffersFilter,
                notificationClientStatus = notificationClientStatus,
                onNotificationClientStatusHandled = onNotificationClientStatusHandled,
                onOpenDetail = onOpenDetail,
                onAdd = onAdd,
                onRefresh = onRefresh
            )
        }
    }
}

/**
 * Wraps RequestsScreen in a Scaffold with a title and a close button, passing the loader through
 * unchanged, so loading and scope handling stay in RequestsScreen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RequestsOverlayScreen(
    requests: List<RequestRecord>,
    initialOwner: String = "",
    onClose: () -> Unit,
    onEdit: (RequestRecord) -> Unit,
    onAdd: () -> Unit,
    onLoadRequests: suspend (Boolean) -> List<RequestRecord>
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gestione task") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Outlined.Close, contentDescription = "Chiudi")
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            RequestsScreen(
                requests = requests,
                initialOwner = initialOwner,
                onEdit = onEdit,
                onAdd = onAdd,
                onLoadRequests = onLoadRequests
            )
        }
    }
}

/**
 * Wraps VisitsScreen in a Scaffold with a title and a close button. The padded Box keeps the list
 * clear of the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VisitsOverlayScreen(
    visits: List<VisitRecord>,
    onClose: () -> Unit,
    onEdit: (VisitRecord) -> Unit,
    onAdd: () -> Unit,
    onRefresh: suspend () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gestione visite") },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.Outlined.Close, contentDescription = "Chiudi")
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            VisitsScreen(
                visits = visits,
                onEdit = onEdit,
                onAdd = onAdd,
                onRefresh = onRefresh
            )
        }
    }
}
