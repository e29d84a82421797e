/*
 * Renders a two-pane screen that lists either START projects or TWProject To-Dos for a selected
 * resource, with per-pane filters above the list. TwprojectScreen owns all filter state. Each
 * change to a filter re-keys a LaunchedEffect that calls the view model to reload the list, and
 * any failure is reported through viewModel.showError. The To-Do status filter is passed around as
 * a string, either a comma list of codes or "all". selectedTwprojectTodoStatuses and
 * serializeTwprojectTodoStatuses convert between that string and a set, and the status dropdown
 * toggles codes through them. The helpers at the end format dates and labels and choose badge
 * tints from loosely matched status and priority strings.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.TicketFilterOption
import it.ixvoria.s3app.data.TwprojectStartProject
import it.ixvoria.s3app.data.TwprojectTodo
import it.ixvoria.s3app.data.formatTwprojectStatus
import java.time.LocalDate

/**
 * The order of this list sets both the order of labels in the dropdown and the order of codes in
 * the serialized string.
 */
private val twprojectTodoStatusOptions = listOf(
    TicketFilterOption("9", "Aperti"),
    TicketFilterOption("12", "WIP"),
    TicketFilterOption("10", "Done"),
    TicketFilterOption("13", "Frozen"),
    TicketFilterOption("11", "Aborted")
)

/**
 * This is the fallback used whenever a selection would be empty or holds no known code, so the
 * To-Do query always receives at least one status.
 */
internal val twprojectTodoDefaultStatuses = setOf("9", "12")

/**
 * Splits on commas, trims, drops blanks and keeps only known codes. For example, "12, 99,,9"
 * becomes {"12","99","9"}, and intersecting with the known codes leaves {"12","9"}. An input of
 * "99" alone leaves an empty set, so the defaults are returned.
 */
private fun selectedTwprojectTodoStatuses(value: String): Set<String> {
    val parsed = value
        .split(',')
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .toSet()
    val allCodes = twprojectTodoStatusOptions.map { it.code }.toSet()
    // "all" in any letter case wins over every other code in the same string, so "9,all" yields
    // all five codes.
    if (parsed.any { it.equals("all", ignoreCase = true) }) return allCodes
    return parsed.intersect(allCodes).ifEmpty { twprojectTodoDefaultStatuses }
}

/**
 * Acts as the inverse of the parser, and output follows option order, not set order: {"10","9"}
 * becomes "9,10". Unknown codes are dropped. A set with only unknown codes, or an empty set,
 * becomes "9,12".
 */
internal fun serializeTwprojectTodoStatuses(statuses: Set<String>): String {
    val orderedCodes = twprojectTodoStatusOptions
        .map { it.code }
        .filter { statuses.contains(it) }
    return when {
        // Comparing sizes is enough because orderedCodes holds only distinct codes taken from the
        // option list itself.
        orderedCodes.size == twprojectTodoStatusOptions.size -> "all"
        orderedCodes.isNotEmpty() -> orderedCodes.joinToString(",")
        else -> twprojectTodoDefaultStatuses.joinToString(",")
    }
}

@Composable
private fun TwprojectTodoStatusDropdown(
    value: String,
    onSelected: (String) -> Unit
) {
    // No item's onClick resets this flag, so the menu stays open while several statuses are
    // toggled; only a dismiss closes it.
    var expanded by remember { mutableStateOf(false) }
    val allCodes = twprojectTodoStatusOptions.map { it.code }.toSet()
    // The selection is derived from the parent's string on every recomposition, so this dropdown
    // keeps no copy of its own and the parent stays the single source of truth.
    val selectedStatuses = selectedTwprojectTodoStatuses(value)
    val isAllSelected = selectedStatuses == allCodes
    // Shown labels follow option order, so a selection of {"12","9"} displays "Aperti, WIP".
    val displayValue = if (isAllSelected) {
        "Tutti"
    } else {
        twprojectTodoStatusOptions
            .filter { selectedStatuses.contains(it.code) }
            .joinToString(", ") { it.label }
    }

    Box(modifier = Modifier.fillMaxWidth()) {
        OutlinedButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = { expanded = !expanded }
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text("Stato", style = MaterialTheme.typography.labelSmall)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(displayValue, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                }
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.widthIn(min = 240.dp)
        ) {
            // Acts as a toggle: when every status is already selected it returns to the defaults,
            // otherwise it selects all.
            DropdownMenuItem(
                text = { Text("Tutti") },
                leadingIcon = {
                    if (isAllSelected) Icon(Icons.Filled.Check, contentDescription = null) else Spacer(Modifier.width(24.dp))
                },
                onClick = {
                    onSelected(if (isAllSelected) twprojectTodoDefaultStatuses.joinToString(",") else "all")
                }
            )
            twprojectTodoStatusOptions.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label) },
                    leadingIcon = {
                        if (selectedStatuses.contains(option.code)) Icon(Icons.Filled.Check, contentDescription = null) else Spacer(Modifier.width(24.dp))
                    },
                    onClick = {
                        val next = if (option.code in selectedStatuses) {
                            selectedStatuses - option.code
                        } else {
                            selectedStatuses + option.code
                        }
                        onSelected(serializeTwprojectTodoStatuses(next.ifEmpty { twprojectTodoDefaultStatuses }))
                    }
                )
            }
        }
    }
}

@Composable
fun TwprojectScreen(
    viewModel: S3ViewModel,
    refreshToken: Int,
    notificationTodoId: String? = null,
    notificationTodoCode: String? = null,
    onNotificationTodoHandled: (String) -> Unit = {},
    onOpenTodo: (TwprojectTodo) -> Unit,
    onCreateTodo: (() -> Unit)? = null
) {
    // The filters use rememberSaveable so they survive recreation. The loaded lists and loading
    // flags use plain remember and are refilled because the load effects run again on first
    // composition.
    var selectedPane by rememberSaveable { mutableStateOf(TwprojectPane.StartProjects) }
    var todoStatuses by rememberSaveable { mutableStateOf(serializeTwprojectTodoStatuses(twprojectTodoDefaultStatuses)) }
    var startFilter by rememberSaveable { mutableStateOf("all") }
    // A blank code skips the To-Do load but is still passed to the START load.
    var selectedResourceCode by rememberSaveable { mutableStateOf("") }
    var todos by remember { mutableStateOf(emptyList<TwprojectTodo>()) }
    var todosLoading by remember { mutableStateOf(false) }
    // Kept as State objects so that TwprojectStartProjectsItem and TwprojectStartProjectsHeader
    // receive the holders themselves, while this function reads and writes them through the
    // delegated vars.
    val startProjectsState = remember { mutableStateOf(emptyList<TwprojectStartProject>()) }
    var startProjects by startProjectsState
    val startLoadingState = remember { mutableStateOf(false) }
    var startLoading by startLoadingState
    val sortedTodos = remember(todos) {
        sortTwprojectTodos(todos)
    }
    // Recomputed when the view model's list changes. Blank codes and the
    // "__s3_unassigned_assignee__" code are excluded, and labels are sorted without regard to
    // case.
    val resourceOptions = remember(viewModel.twprojectResourceOptions) {
        viewModel.twprojectResourceOptions
            .filter { it.code.isNotBlank() && it.code != "__s3_unassigned_assignee__" }
            .sortedBy { it.label.lowercase() }
    }
    val startFilterOptions = remember {
        listOf(
            TicketFilterOption("all", "Attivi e sospesi"),
            TicketFilterOption("active", "Attivi"),
            TicketFilterOption("suspended", "Sospesi")
        )
    }

    LaunchedEffect(Unit) {
        viewModel.ensureTwprojectResourceOptions()
    }

    // Outside that exception, this effect replaces a code that is not among the options, including
    // a blank one on the To-Dos pane and a stale one on either pane. It tries the signed-in user's
    // resource first, then the first option. With no options loaded yet, the code stays blank
    // until the options arrive and re-key this effect.
    LaunchedEffect(resourceOptions, selectedPane) {
        // On the START pane an empty resource selection is left untouched
        if (selectedPane == TwprojectPane.StartProjects && selectedResourceCode.isBlank()) return@LaunchedEffect
        if (resourceOptions.none { it.code == selectedResourceCode }) {
            selectedResourceCode = preferredTwprojectResourceCode(viewModel, resourceOptions)
                .ifBlank { resourceOptions.firstOrNull()?.code.orEmpty() }
        }
    }

    // This effect runs on either pane, so To-Dos also reload in the background while START is
    // shown. A change to refreshToken forces a reload even when the filters are unchanged. A blank
    // resource returns before the loading flag is set, so the previous list stays.
    LaunchedEffect(todoStatuses, selectedResourceCode, refreshToken) {
        if (selectedResourceCode.isBlank()) return@LaunchedEffect
        todosLoading = true
        try {
            todos = viewModel.loadTwprojectTodos(todoStatuses, selectedResourceCode)
        } catch (error: kotlinx.coroutines.CancellationException) {
            return@LaunchedEffect
        } catch (error: Throwable) {
            viewModel.showError(error.message ?: "Impossibile caricare i To-Do TWProject.")
        } finally {
            todosLoading = false
        }
    }

    // The id is preferred and the code is the fallback, both trimmed. For example, a null id and a
    // code of " 42 " give "42". A blank result returns before the try, so the handled callback is
    // not called.
    LaunchedEffect(notificationTodoId, notificationTodoCode) {
        val targetId = notificationTodoId?.trim().orEmpty().ifBlank {
            notificationTodoCode?.trim().orEmpty()
        }
        if (targetId.isBlank()) return@LaunchedEffect
        try {
            val todo = viewModel.loadTwprojectTodoById(targetId)
            if (todo != null) {
                onOpenTodo(todo)
            } else {
                viewModel.showError("Il To-Do indicato dalla notifica non è più disponibile.")
            }
        } catch (error: kotlinx.coroutines.CancellationException) {
            return@LaunchedEffect
        } catch (error: Throwable) {
            viewModel.showError(error.message ?: "Impossibile aprire il To-Do indicato dalla notifica.")
        } finally {
            // This runs after success, after a missing To-Do, after an error and after
            // cancellation, so the caller is told about the notification once it has been tried.
            onNotificationTodoHandled(targetId)
        }
    }

    // Unlike the To-Do load there is no blank guard, so a blank resource still loads, and it runs
    // on either pane.
    LaunchedEffect(startFilter, selectedResourceCode) {
        startLoading = true
        try {
            startProjects = viewModel.loadTwprojectStartProjects(startFilter, selectedResourceCode)
        } catch (error: kotlinx.coroutines.CancellationException) {
            return@LaunchedEffect
        } catch (error: Throwable) {
            viewModel.showError(error.message ?: "Impossibile caricare i progetti START.")
        } finally {
            startLoading = false
        }
    }

    // The first four items are shared by both panes; the items after them are emitted only for the
    // selected pane.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { S3HeadBar("START", subtitle = "Progetti SysViz") }
        item {
            TwprojectPaneTabs(
                selectedPane = selectedPane,
                onSelected = { selectedPane = it }
            )
        }
        item {
            TwprojectFilters(
                resourceOptions = resourceOptions,
                selectedResourceCode = selectedResourceCode,
                onSelectedResourceCode = { selectedResourceCode = it },
                todoStatuses = todoStatuses,
                onTodoStatusesSelected = { todoStatuses = it },
                startFilterOptions = startFilterOptions,
                startFilter = startFilter,
                onStartFilterSelected = { startFilter = it },
                selectedPane = selectedPane
            )
        }
        item {
            TwprojectPaneHeader(
                selectedPane = selectedPane,
                todosLoading = todosLoading,
                startProjectsLoading = startLoading
            )
        }
        if (selectedPane == TwprojectPane.Todos) {
            item { TwprojectTodosHeader(todos = sortedTodos, loading = todosLoading, onCreateTodo = onCreateTodo) }
            // The count and each index come from sortedTodos, so each card matches the order that
            // is sorted by date.
            items(
                sortedTodos.size,
                key = TwprojectTodoKeyAt(TwprojectTodo::id, sortedTodos)
            ) { index ->
                val todo = sortedTodos[index]
                TwprojectTodoCard(
                    todo = todo,
                    onClick = { onOpenTodo(todo) }
                )
            }
        } else {
            // These two items receive the State holders, while the cards below read the current
            // list through startProjects.
            item { TwprojectStartProjectsItem(startProjectsState) }
            item { TwprojectStartProjectsHeader(startLoadingState, startProjectsState) }
            items(
                startProjects.size,
                key = TwprojectStartProjectKeyAt(TwprojectStartProject::id, startProjects)
            ) { index ->
                TwprojectStartProjectCard(project = startProjects[index])
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TwprojectTodoCard(todo: TwprojectTodo, onClick: () -> Unit) {
    // An overdue To-Do gets a translucent gold card (alpha 0.22 in dark theme, 0.20 in light);
    // otherwise each theme has a fixed color. A date that cannot be parsed never counts as
    // overdue.
    val overdue = isPastDate(todo.shouldCloseBy)
    CardItem(
        onClick = onClick,
        containerColor = if (overdue) S3Palette.gold.copy(alpha = if (isSystemInDarkTheme()) 0.22f else 0.20f) else if (isSystemInDarkTheme()) Color(0xFF1A1F29) else Color(0xFFE9EDF3)
    ) {
        // A blank task shows "-" so the title line never collapses.
        Text(
            text = todo.task.ifBlank { "-" },
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        if (todo.subject.isNotBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = todo.subject,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The status badge is always shown and falls back to "-"; the priority badge appears
            // only when a priority is present.
            TicketBadge(
                text = formatTwprojectStatusLabel(todo.status, todo.statusLabel),
                tint = twprojectTodoStatusTint(todo.status, todo.statusLabel)
            )
            if (todo.priority.isNotBlank()) {
                TicketBadge(
                    text = todo.priority,
                    tint = ticketPriorityTint(todo.priority)
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        if (todo.assignedByName.isNotBlank()) {
            Text(
                text = "Assegnato da ${todo.assignedByName}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The due line is shown even when shouldCloseBy is blank, whatever formatDisplayDate
        // returns for it.
        Text(
            text = "Scadenza ${formatTwprojectDate(todo.shouldCloseBy)}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TwprojectStartProjectCard(project: TwprojectStartProject) {
    CardItem {
        Text(
            text = project.name,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        Spacer(Modifier.height(8.dp))
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            TicketBadge(
                text = formatTwprojectStatusLabel(project.status, project.statusLabel),
                tint = twprojectStatusTint(project.status, project.statusLabel)
            )
            if (project.assignee.isNotBlank()) {
                TicketBadge(
                    text = project.assignee,
                    tint = S3Palette.priorityBlue
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Builds "Start X - Fine Y" and drops whichever side is blank; with both blank the text is
        // empty and no line is drawn.
        val dateText = listOfNotNull(
            project.startDate.takeIf { it.isNotBlank() }?.let { "Start ${formatTwprojectDate(it)}" },
            project.endDate.takeIf { it.isNotBlank() }?.let { "Fine ${formatTwprojectDate(it)}" }
        ).joinToString(" - ")
        if (dateText.isNotBlank()) {
            Text(
                text = dateText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

@Composable
private fun TwprojectPaneTabs(selectedPane: TwprojectPane, onSelected: (TwprojectPane) -> Unit) {
    // Panes round-trip through their enum name, which valueOf turns back into the pane.
    S3StatusTabs(
        selected = selectedPane.name,
        onSelect = { onSelected(TwprojectPane.valueOf(it)) },
        options = TwprojectPane.entries.map { TicketFilterOption(it.name, it.label) }
    )
}

/**
 * To-Dos always need one resource; START projects may list every resource ("" = all).
 */
@Composable
private fun TwprojectFilters(
    resourceOptions: List<TicketFilterOption>,
    selectedResourceCode: String,
    onSelectedResourceCode: (String) -> Unit,
    todoStatuses: String,
    onTodoStatusesSelected: (String) -> Unit,
    startFilterOptions: List<TicketFilterOption>,
    startFilter: String,
    onStartFilterSelected: (String) -> Unit,
    selectedPane: TwprojectPane
) {
    // On the START pane the status filter is required and offers only the three start filter
    // options.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (selectedPane == TwprojectPane.Todos) {
            RequiredFilterDropdown("Risorsa", selectedResourceCode, resourceOptions, onSelectedResourceCode)
            TwprojectTodoStatusDropdown(todoStatuses, onTodoStatusesSelected)
        } else {
            FilterDropdown("Risorsa", selectedResourceCode, resourceOptions, "Tutte le risorse", onSelectedResourceCode)
            RequiredFilterDropdown("Stato", startFilter, startFilterOptions, onStartFilterSelected)
        }
    }
}

@Composable
private fun TwprojectPaneHeader(selectedPane: TwprojectPane, todosLoading: Boolean, startProjectsLoading: Boolean) {
    // The bar reflects only the visible pane's load, even though both loads can run at once.
    if (if (selectedPane == TwprojectPane.Todos) todosLoading else startProjectsLoading) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}

@Composable
private fun TwprojectTodosHeader(todos: List<TwprojectTodo>, loading: Boolean, onCreateTodo: (() -> Unit)?) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.weight(1f)) { SectionTitle("To-Do") }
        if (onCreateTodo != null) SmallOutlinedButton("Nuovo To-Do", onCreateTodo)
    }
    // The empty message is held back during a load so it does not flash. When no resource is set,
    // no load starts, so the message shows.
    if (!loading && todos.isEmpty()) {
        EmptyState("Nessun To-Do disponibile.")
    }
}

/**
 * Earliest due date first; To-Dos without a readable date go last.
 */
internal fun sortTwprojectTodos(todos: List<TwprojectTodo>): List<TwprojectTodo> =
    todos.sortedWith(compareBy<TwprojectTodo> { parseDisplayDate(it.shouldCloseBy) ?: LocalDate.MAX }.thenBy { it.subject.lowercase() })

/**
 * The resource of the signed-in user: its label is the user's full name, or its code the username.
 */
internal fun preferredTwprojectResourceCode(viewModel: S3ViewModel, options: List<TicketFilterOption>): String {
    // With no signed-in user this returns "", and the screen then falls back to the first option.
    val user = viewModel.user ?: return ""
    // Compares trimmed values without regard to case, matching the label to the full name or the
    // code to the username. The first match in list order wins.
    return options.firstOrNull {
        it.label.trim().equals(user.fullName.trim(), ignoreCase = true) || it.code.trim().equals(user.username.trim(), ignoreCase = true)
    }?.code.orEmpty()
}

/**
 * A To-Do due today is not past, because only dates strictly before LocalDate.now() in the system
 * default zone count.
 */
internal fun isPastDate(raw: String): Boolean = parseDisplayDate(raw.trim())?.isBefore(LocalDate.now()) == true

internal fun formatTwprojectDate(raw: String): String = formatDisplayDate(raw)

/**
 * Prefers the label as given, then the formatted status code, then "-" when both are blank.
 */
internal fun formatTwprojectStatusLabel(status: String, statusLabel: String): String =
    statusLabel.ifBlank { status.formatTwprojectStatus() }.ifBlank { "-" }

/**
 * Matches the first choice whose numeric id, as a string, equals the trimmed status or whose label
 * equals the trimmed label without regard to case; slate is used when nothing matches.
 */
internal fun twprojectTodoStatusTint(status: String, statusLabel: String): Color =
    twprojectTodoStatusChoices.firstOrNull { it.id.toString() == status.trim() || it.label.equals(statusLabel.trim(), ignoreCase = true) }
        ?.color ?: S3Palette.slate

/**
 * Matches substrings of the lowercased priority, and the first matching branch wins. For example,
 * "Alta bloccante" contains "bloc" and turns red before "alt" is checked, and "medium-low" turns
 * blue because "med" is checked before "low".
 */
internal fun ticketPriorityTint(priority: String): Color {
    val value = priority.lowercase()
    return when {
        "crit" in value || "bloc" in value || "block" in value -> S3Palette.priorityRed
        "alt" in value || "high" in value -> S3Palette.priorityYellow
        "med" in value -> S3Palette.priorityBlue
        "bass" in value || "low" in value -> S3Palette.priorityGreen
        else -> S3Palette.slate
    }
}

/**
 * Either the status code or the Italian label alone is enough; both are trimmed and compared
 * without regard to case.
 */
internal fun isTwprojectActive(status: String, statusLabel: String): Boolean =
    status.trim().equals("STATUS_ACTIVE", ignoreCase = true) || statusLabel.trim().equals("Attivo", ignoreCase = true)

/**
 * Uses the same matching rule as isTwprojectActive, with the suspended code and label.
 */
internal fun isTwprojectSuspended(status: String, statusLabel: String): Boolean =
    status.trim().equals("STATUS_SUSPENDED", ignoreCase = true) || statusLabel.trim().equals("Sospeso", ignoreCase = true)

/**
 * Active is checked first, so a status of "STATUS_ACTIVE" with the label "Sospeso" is tinted
 * green.
 */
internal fun twprojectStatusTint(status: String, statusLabel: String): Color = when {
    isTwprojectActive(status, statusLabel) -> S3Palette.priorityGreen
    isTwprojectSuspended(status, statusLabel) -> S3Palette.gold
    else -> S3Palette.slate
}
