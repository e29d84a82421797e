/*
 * Builds the app's home screen as one scrolling list. The list holds a greeting, an optional
 * carousel of broadcast communications, quick-action buttons, a row of summary tiles, and short
 * lists of recent requests and visits. HomeScreen gets all its data and navigation callbacks from
 * the caller. It keeps only three pieces of local UI state: whether the broadcast composer is
 * open, the status text from the last send, and the communication opened from the carousel. These
 * three states decide which dialog appears over the list. The composer runs the caller's suspend
 * send function in its own coroutine scope and hands the result text back to HomeScreen, which
 * shows it in a status dialog.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import it.ixvoria.s3app.data.AppUser
import it.ixvoria.s3app.data.BroadcastCommunication
import it.ixvoria.s3app.data.PortalOverview
import it.ixvoria.s3app.data.RequestRecord
import it.ixvoria.s3app.data.TicketSummary
import it.ixvoria.s3app.data.VisitRecord
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every list and figure comes from the parameters, and each navigation or send goes through a
 * callback, so new parameters simply redraw the screen. onSendBroadcastNotification takes a title
 * and a message and returns the text shown to the user afterwards.
 */
@Composable
fun HomeScreen(
    user: AppUser?,
    summary: TicketSummary,
    overview: PortalOverview,
    requests: List<RequestRecord>,
    visits: List<VisitRecord>,
    onOpenAccount: () -> Unit,
    onOpenJpaFeriePermessi: () -> Unit,
    onOpenSaleBookings: () -> Unit,
    onOpenSummary: (String) -> Unit,
    onSendBroadcastNotification: suspend (String, String) -> String,
) {
    // Uses the first non-blank of full name and username, and falls back to "Utente" when the user
    // is null or both are blank. For example, a user with a blank full name and username "mrossi"
    // is greeted as "mrossi".
    val name = user?.fullName?.takeIf { it.isNotBlank() } ?: user?.username?.takeIf { it.isNotBlank() } ?: "Utente"
    // The hour is read from the device clock during composition, so the greeting only changes when
    // something else makes this screen recompose.
    val greeting = homeGreeting(LocalTime.now().hour)
    val today = LocalDate.now()
    val sixMonthsAgo = today.minusMonths(6)
    // Keeps only requests whose trimmed due date parses and falls between six months ago and
    // today, both ends included. Unparseable dates are dropped, and a request due tomorrow is left
    // out. take(5) runs after the filter, so it returns the first five matches in the caller's
    // order, not necessarily the five latest.
    val recentRequests = requests
        .filter { request -> parseDisplayDate(request.dueDate.trim())?.let { !it.isBefore(sixMonthsAgo) && !it.isAfter(today) } ?: false }
        .take(5)
    // rememberSaveable keeps the composer flag and the status text across activity recreation, so
    // an open composer or an unread result survives a rotation.
    var showBroadcastComposer by rememberSaveable { mutableStateOf(false) }
    var broadcastStatusMessage by rememberSaveable { mutableStateOf<String?>(null) }
    // Held with plain remember, so an opened communication closes again if the activity is
    // recreated.
    var selectedBroadcast by remember { mutableStateOf<BroadcastCommunication?>(null) }

    // Each section is its own lazy item and is composed as it scrolls into view; the 12dp spacing
    // also separates the greeting row from the first card.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the greeting all the width left after the Account button, which
                // keeps the button at the right edge even with a long name.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Benvenuto", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    Text("$greeting $name", style = MaterialTheme.typography.headlineMedium)
                }
                IconButton(onClick = onOpenAccount) { Text("Account") }
            }
        }

        // The Comunicazioni card is added only when the overview has at least one broadcast; the
        // carousel itself also returns early on an empty list.
        if (overview.broadcastCommunications.isNotEmpty()) {
            item {
                SectionCard("Comunicazioni") {
                    // Tapping a card stores that communication, which opens
                    // BroadcastCommunicationDetailDialog after the list.
                    HomeBroadcastCarousel(items = overview.broadcastCommunications) { selectedBroadcast = it }
                }
            }
        }

        item {
            SectionCard("Azioni rapide") {
                // Only an explicit true shows the Email action; a null user or a false flag hides
                // it.
                val canSendBroadcast = user?.canSendBroadcastNotification == true
                // This is 2 without broadcast permission and 3 with it, so the two-row layout in
                // the else branch is used only for users who can send broadcasts.
                val buttonCount = 1 + (if (canSendBroadcast) 1 else 0) + 1
                if (buttonCount <= 2) {
                    // Every visible button in this row has weight(1f), so the buttons split the
                    // width evenly.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = onOpenJpaFeriePermessi, modifier = Modifier.weight(1f)) {
                            Text("Ferie e permessi")
                        }
                        if (canSendBroadcast) {
                            Button(
                                onClick = { showBroadcastComposer = true },
                                modifier = Modifier.weight(1f),
                            ) {
                                Text("Email")
                            }
                        }
                        Button(onClick = onOpenSaleBookings, modifier = Modifier.weight(1f)) {
                            Text("Sala riunioni")
                        }
                    }
                } else {
                    // In this form the two navigation buttons share the first row, and Email gets
                    // a full-width row of its own.
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(onClick = onOpenJpaFeriePermessi, modifier = Modifier.weight(1f)) {
                                Text("Ferie e permessi")
                            }
                            Button(onClick = onOpenSaleBookings, modifier = Modifier.weight(1f)) {
                                Text("Sala riunioni")
                            }
                        }
                        if (canSendBroadcast) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // Opening the composer only sets the flag; the dialog itself is
                                // drawn after the list, and only while user is not null.
                                Button(onClick = { showBroadcastComposer = true }, modifier = Modifier.weight(1f)) {
                                    Text("Email")
                                }
                            }
                        }
                    }
                }
            }
        }

        item {
            // The title action opens the summary with SummaryKeys.ALL, while each tile passes its
            // own key.
            SectionCard(
                title = "Riepilogo",
                titleAction = {
                    Button(
                        onClick = { onOpenSummary(SummaryKeys.ALL) },
                        colors = ButtonDefaults.outlinedButtonColors(),
                    ) {
                        Text("Vedi tutti")
                    }
                }
            ) {
                // The tile list is rebuilt from summary and overview on every recomposition. Each
                // tile is 168dp wide with aspectRatio(1f), which makes it a 168dp square.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Badges appear only for positive counts. With recentNews of 3 the ticket tile
                    // reads "+3 nuove", and with totalSites of 10 the sites tile reads "su 10"; a
                    // zero leaves the badge out. The rubrica tile always shows "aggiornati".
                    items(
                        listOf(
                            SummaryTile(
                                key = SummaryKeys.TICKETS,
                                label = "Tickets aperti",
                                value = summary.openCount.toString(),
                                badge = overview.ticketOverview.recentNews.takeIf { it > 0 }?.let { "+$it nuove" },
                                accent = S3Palette.priorityRed,
                                emptyMessage = "Nessun ticket aperto.",
                            ),
                            SummaryTile(
                                key = SummaryKeys.PLANNED_INTERVENTIONS,
                                label = "Interventi pianificati",
                                value = overview.ticketOverview.plannedInterventions.toString(),
                                accent = S3Palette.priorityYellow,
                                emptyMessage = "Nessun intervento pianificato.",
                            ),
                            SummaryTile(
                                key = SummaryKeys.SITE_SNAPSHOT,
                                label = "Siti raggiungibili",
                                value = overview.check.reachableSites.toString(),
                                badge = overview.check.totalSites.takeIf { it > 0 }?.let { "su $it" },
                                accent = S3Palette.priorityGreen,
                                emptyMessage = "Nessun sito disponibile.",
                            ),
                            SummaryTile(
                                key = SummaryKeys.RUBRICA,
                                label = "Referenti rubrica",
                                value = overview.rubrica.entries.size.toString(),
                                badge = "aggiornati",
                                accent = S3Palette.teal,
                                emptyMessage = "Nessun referente disponibile.",
                            ),
                        )
                    ) { tile ->
                        SummaryCard(
                            tile = tile,
                            modifier = Modifier
                                .width(168.dp)
                                .aspectRatio(1f),
                            onClick = { onOpenSummary(tile.key) },
                        )
                    }
                }
            }
        }

        item {
            SectionCard(title = "Azioni recenti") {
                // The empty text mentions six months because recentRequests was already limited to
                // that window above.
                if (recentRequests.isEmpty()) {
                    AnimatedEmptyPlaceholder("Nessuna richiesta al team negli ultimi sei mesi.")
                } else {
                    // Draws at most five rows, since recentRequests was capped at five when it was
                    // built.
                    recentRequests.forEach { request ->
                        RequestHistoryItem(request = request)
                    }
                }
            }
        }

        item {
            SectionCard(title = "Ultime visite") {
                if (visits.isEmpty()) {
                    AnimatedEmptyPlaceholder("Nessun dato disponibile.")
                } else {
                    // Unlike requests, visits are not filtered by date. Only the first five in the
                    // caller's order are listed, each as date, company and person met.
                    visits.take(5).forEach { visit ->
                        Text("${formatDisplayDate(visit.visitDate)} · ${visit.company} · ${visit.personMet}")
                    }
                }
            }
        }
    }

    // The composer needs both the flag and a user. If user becomes null while the flag is true,
    // the dialog stays hidden until a user is present again.
    if (showBroadcastComposer && user != null) {
        // onSent closes the composer and then stores the result, so the status dialog takes the
        // composer's place in the same recomposition.
        BroadcastCommunicationDialog(
            user = user,
            onDismiss = { showBroadcastComposer = false },
            onSend = onSendBroadcastNotification,
            onSent = { message ->
                showBroadcastComposer = false
                broadcastStatusMessage = message
            },
        )
    }

    // Shows the text returned by the send or the error text. Both the confirm button and an
    // outside dismiss clear it, which removes the dialog.
    broadcastStatusMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { broadcastStatusMessage = null },
            confirmButton = {
                TextButton(onClick = { broadcastStatusMessage = null }) {
                    Text("Ho capito")
                }
            },
            title = { },
            text = { Text(message) },
        )
    }

    // Opened by a tap in the carousel; closing resets the state to null.
    selectedBroadcast?.let { communication ->
        BroadcastCommunicationDetailDialog(
            communication = communication,
            onDismiss = { selectedBroadcast = null },
        )
    }
}

/**
 * Maps an hour from 0 to 23 to a greeting: 0–11 gives "Buongiorno", 12–17 gives "Buon pomeriggio",
 * and 18–23 gives "Buonasera". For example, 17 still gets the afternoon greeting and 18 gets the
 * evening one.
 */
private fun homeGreeting(hour: Int): String = when {
    hour < 12 -> "Buongiorno"
    hour < 18 -> "Buon pomeriggio"
    else -> "Buonasera"
}

/**
 * Lets the user pick one of three fixed titles, type a message, and send it through onSend after
 * validation. While a send runs, isSending disables every control and blocks the user's ways of
 * closing the dialog. Leaving composition would cancel the scope from rememberCoroutineScope and
 * the pending send with it. When the send ends, onSent receives either the returned text or an
 * error text.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun BroadcastCommunicationDialog(
    user: AppUser,
    onDismiss: () -> Unit,
    onSend: suspend (String, String) -> String,
    onSent: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // remember keeps one list across recompositions; the same list feeds the chips and the
    // default-title check.
    val broadcastTitleOptions = remember {
        listOf("Messaggio Tecnico", "Messaggio Amministrativo", "Messaggio Commerciale")
    }
    // A stored title that is not one of the three options falls back to the first, "Messaggio
    // Tecnico", so exactly one chip is selected at the start.
    val defaultTitle = user.broadcastNotificationTitle.takeIf { it in broadcastTitleOptions }
        ?: broadcastTitleOptions.first()
    // A zero or negative limit becomes 1, so the counter, the input cap and the length check never
    // use a limit below one.
    val messageMaxLength = user.broadcastMessageMaxLength.coerceAtLeast(1)
    // The saved title and message take these starting values only on first composition; later
    // changes to user do not reset what was chosen or typed.
    var title by rememberSaveable { mutableStateOf(defaultTitle) }
    var message by rememberSaveable { mutableStateOf("") }
    var validationMessage by rememberSaveable { mutableStateOf<String?>(null) }
    // Held with plain remember, so it starts false again after recreation.
    var isSending by remember { mutableStateOf(false) }

    // Tapping outside or pressing back calls onDismiss only while no send is running.
    AlertDialog(
        onDismissRequest = { if (!isSending) onDismiss() },
        confirmButton = {
            Button(
                enabled = !isSending,
                onClick = {
                    val normalizedMessage = message.trim()
                    when {
                        // The blank check runs on the trimmed text, so a message made only of
                        // spaces shows "Inserisci un messaggio." and nothing is sent.
                        normalizedMessage.isBlank() -> {
                            validationMessage = "Inserisci un messaggio."
                        }
                        // The trimmed text is compared with the coerced limit; the text field also
                        // cuts input at that limit while typing.
                        normalizedMessage.length > messageMaxLength -> {
                            validationMessage = "Il messaggio supera la lunghezza massima di $messageMaxLength caratteri."
                        }
                        else -> {
                            // isSending is set before the launch, so the button is disabled at
                            // once and a quick second tap cannot start another send.
                            isSending = true
                            validationMessage = null
                            scope.launch {
                                // The trimmed text is what gets sent. The returned string, or the
                                // error's message, is handed on and later shown in the status dialog.
                                val result = try {
                                    onSend(title, normalizedMessage)
                                } catch (error: CancellationException) {
                                    // Cancellation is rethrown instead of becoming a message, so a
                                    // cancelled scope ends the coroutine without calling onSent.
                                    throw error
                                } catch (error: Exception) {
                                    // Any other failure becomes its message, or a fixed Italian
                                    // text when the exception has none. From here on it is handled
                                    // like a normal result.
                                    error.message ?: "Impossibile inviare la comunicazione."
                                }
                                // Reset before onSent so the controls are enabled again if the
                                // caller keeps the dialog open.
                                isSending = false
                                onSent(result)
                            }
                        }
                    }
                },
            ) {
                // While a send runs, the button shows a 16dp spinner next to "Invio in corso..."
                // in place of "Invia".
                if (isSending) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                        Text("Invio in corso...")
                    }
                } else {
                    Text("Invia")
                }
            }
        },
        dismissButton = {
            TextButton(enabled = !isSending, onClick = onDismiss) {
                Text("Annulla")
            }
        },
        title = { },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = "Titolo del messaggio",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
                // FlowRow moves chips onto further lines when the three titles don't fit in one
                // row.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // A chip tap replaces title. Selection is an equality check against that
                    // single value, so exactly one chip is highlighted at a time.
                    broadcastTitleOptions.forEach { option ->
                        FilterChip(
                            selected = title == option,
                            onClick = {
                                title = option
                            },
                            label = { Text(option) },
                            enabled = !isSending,
                        )
                    }
                }
                // onValueChange keeps only the first messageMaxLength characters; with a limit of
                // 500, pasting 600 characters keeps the first 500. Any edit also clears the
                // validation error.
                OutlinedTextField(
                    value = message,
                    onValueChange = {
                        message = it.take(messageMaxLength)
                        validationMessage = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    enabled = !isSending,
                    maxLines = 6,
                    minLines = 4,
                    label = { },
                )
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The counter shows the untrimmed length, so leading and trailing spaces count
                    // here even though they are removed before validation and sending.
                    Text(
                        text = "${message.length} / $messageMaxLength",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                    Spacer(Modifier.weight(1f))
                }
                // Shown after a rejected send attempt; it disappears on the next edit or on a send
                // that passes validation.
                validationMessage?.let { text ->
                    Text(text = text, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
    )
}

/**
 * Shows broadcasts in a horizontal pager that advances every 4.5 seconds and wraps from the last
 * page to the first. Page dots appear when there is more than one item, and each card passes its
 * communication to onSelect.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun HomeBroadcastCarousel(
    items: List<BroadcastCommunication>,
    onSelect: (BroadcastCommunication) -> Unit,
) {
    if (items.isEmpty()) return

    // pageCount is a lambda that reads items.size, so the pager follows the current list size.
    val pagerState = rememberPagerState(pageCount = { items.size })
    // Keying the effect on the ids restarts the timer only when the set or order of communications
    // changes, not on every recomposition with an equal list.
    val autoScrollKey = items.map { it.id }

    LaunchedEffect(autoScrollKey) {
        // With one item there is nothing to rotate, so no loop is started.
        if (items.size <= 1) return@LaunchedEffect
        while (true) {
            delay(4_500)
            // The next page is counted from the current one, including a page the user swiped to.
            // With 3 items, page 2 moves to (2 + 1) % 3 = 0, the first card.
            val nextPage = (pagerState.currentPage + 1) % items.size
            // animateScrollToPage suspends until the scroll finishes, so each 4.5-second wait
            // starts after the animation. The loop ends only when the effect is cancelled, either
            // on leaving composition or on a key change.
            pagerState.animateScrollToPage(nextPage)
        }
    }

    // The fixed 88dp height bounds both the pager and the dots drawn over its bottom edge.
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(88.dp)) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            pageSpacing = 10.dp,
        ) { page ->
            HomeBroadcastCard(
                communication = items[page],
                onSelect = onSelect,
            )
        }

        if (items.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // One dot per item. The current page's dot is 14dp wide and more opaque, the
                // others are 6dp, and the 999dp corner radius turns each into a pill or a circle.
                items.indices.forEach { page ->
                    val selected = pagerState.currentPage == page
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 3.dp)
                            .size(width = if (selected) 14.dp else 6.dp, height = 6.dp)
                            .clip(RoundedCornerShape(999.dp))
                            .background(if (selected) Color.White.copy(alpha = 0.86f) else Color.White.copy(alpha = 0.36f)),
                    )
                }
            }
        }
    }
}

/**
 * Draws one broadcast as a tappable card that fills its pager page, with title, date and up to two
 * lines of message on a translucent green tint.
 */
@Composable
private fun HomeBroadcastCard(
    communication: BroadcastCommunication,
    onSelect: (BroadcastCommunication) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onSelect(communication) },
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = S3Palette.priorityGreen.copy(alpha = 0.16f)),
        border = BorderStroke(1.dp, S3Palette.priorityGreen.copy(alpha = 0.18f)),
    ) {
        // The 22dp bottom padding leaves room for the page dots, which are 6dp tall and sit 8dp
        // above the bottom of the 88dp box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 22.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                // A blank title shows as "Messaggio", as in the detail dialog. The title is cut to
                // one line with an ellipsis so the date keeps its place.
                Text(
                    communication.title.ifBlank { "Messaggio" },
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    formatCommunicationDate(communication.createdAt),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
            // Only two lines of the message fit here; the full text is in the detail dialog.
            Text(
                communication.message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Shows one broadcast in a large dialog with a header, a scrollable message and a recipients
 * section. The layout switches between side by side and stacked depending on the available width.
 */
@Composable
private fun BroadcastCommunicationDetailDialog(
    communication: BroadcastCommunication,
    onDismiss: () -> Unit,
) {
    val displayTitle = communication.title.ifBlank { "Messaggio" }
    // usePlatformDefaultWidth = false lets the Surface below set its own width instead of the
    // platform's default dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The surface takes 94% of the window width, capped at 560dp, and 82% of its height. On a
        // 400dp-wide window it is 376dp wide, leaving 336dp inside the 20dp padding, so the
        // stacked layout is used.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.94f)
                .widthIn(max = 560.dp)
                .fillMaxHeight(0.82f),
            shape = RoundedCornerShape(28.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
        ) {
            Column(
                modifier = Modifier.fillMaxSize().padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Comunicazione", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    Text(displayTitle, style = MaterialTheme.typography.headlineSmall)
                    Text(
                        formatCommunicationDate(communication.createdAt),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // weight(1f) gives the content all the height between the header and the Chiudi
                // row, so the close button stays visible however long the message is.
                BoxWithConstraints(modifier = Modifier.weight(1f, fill = true)) {
                    // At 520dp or more (the dialog at its 560dp cap, less its padding), the message
                    // and recipients sit side by side with equal halves. Below that they are stacked.
                    val horizontalLayout = maxWidth >= 520.dp
                    if (horizontalLayout) {
                        Row(modifier = Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                            BroadcastDetailMessageSection(
                                communication = communication,
                                modifier = Modifier.weight(1f),
                                compactSenderInfo = true,
                            )
                            BroadcastDetailRecipientsSection(
                                communication = communication,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    } else {
                        // When stacked, the message takes the remaining height and scrolls inside
                        // it, while recipients are capped at 220dp.
                        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                            BroadcastDetailMessageSection(
                                communication = communication,
                                modifier = Modifier.fillMaxWidth().weight(1f),
                                compactSenderInfo = true,
                            )
                            BroadcastDetailRecipientsSection(
                                communication = communication,
                                modifier = Modifier.fillMaxWidth().heightIn(max = 220.dp),
                            )
                        }
                    }
                }

                // The weighted Spacer pushes Chiudi to the right edge.
                Row(modifier = Modifier.fillMaxWidth()) {
                    Spacer(Modifier.weight(1f))
                    Button(onClick = onDismiss) {
                        Text("Chiudi")
                    }
                }
            }
        }
    }
}

/**
 * One figure of the home summary; key is the target that onOpenSummary opens.
 */
private data class SummaryTile(
    val key: String,
    val label: String,
    val value: String,
    val badge: String? = null,
    val accent: Color,
    val emptyMessage: String,
)

/**
 * Draws a tile in a card tinted with its accent at 16% alpha. The zero check compares strings, so
 * it matches counts built with toString, such as a value of "0" for open tickets.
 */
@Composable
private fun SummaryCard(tile: SummaryTile, modifier: Modifier = Modifier, onClick: () -> Unit) {
    CardItem(onClick = onClick, modifier = modifier, containerColor = tile.accent.copy(alpha = 0.16f)) {
        Text(tile.value, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
        Text(tile.label, style = MaterialTheme.typography.titleSmall)
        tile.badge?.let { TicketBadge(text = it, tint = tile.accent) }
        // A zero count shows its own message below the label.
        if (tile.value == "0") {
            Text(tile.emptyMessage, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Shows one request as two lines. The first is its object name, or the type description when that
 * is blank. The second joins due date and time, subject and status with middle dots.
 */
@Composable
private fun RequestHistoryItem(request: RequestRecord) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(request.objectName.ifBlank { request.typeDescription }, style = MaterialTheme.typography.bodyMedium)
        Text(
            "${formatRequestDueDate(request.dueDate, request.dueTime)} · ${request.subjectName} · ${request.status}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The column scrolls on its own with rememberScrollState, so a long message stays within the
 * height given by the caller's modifier.
 */
@Composable
private fun BroadcastDetailMessageSection(
    communication: BroadcastCommunication,
    modifier: Modifier,
    compactSenderInfo: Boolean,
) {
    Column(modifier = modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Messaggio", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        // The header above already shows the date; the full form repeats it here.
        if (!compactSenderInfo) {
            Text(formatCommunicationDate(communication.createdAt), style = MaterialTheme.typography.bodySmall)
        }
        Text(communication.message, style = MaterialTheme.typography.bodyLarge)
    }
}

/**
 * Draws a label and one badge without scrolling; its size comes from the caller's modifier, which
 * caps it at 220dp in the stacked layout.
 */
@Composable
private fun BroadcastDetailRecipientsSection(communication: BroadcastCommunication, modifier: Modifier) {
    // A broadcast goes to every user of the portal.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Destinatari", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        TicketBadge(text = "Tutti gli utenti", tint = S3Palette.priorityGreen)
    }
}
