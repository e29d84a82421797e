package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.TwprojectAttachment
import it.ixvoria.s3app.data.TwprojectComment
import it.ixvoria.s3app.data.TwprojectHistoryEntry
import it.ixvoria.s3app.data.TwprojectPersonOption
import it.ixvoria.s3app.data.TwprojectTaskOption
import it.ixvoria.s3app.data.TwprojectTodo
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A tapped To-Do (or a new one, todo = null) opens its editor only with the user's personal
 * Twproject key; without it the missing-key prompt is raised instead.
 */
internal fun mainScreenRequestTwprojectTodoEditor(
    viewModel: S3ViewModel,
    overlayStack: SnapshotStateList<AppOverlay>,
    showMissingTwprojectApiKey: MutableState<Boolean>,
    todo: TwprojectTodo?
) {
    if (viewModel.hasTwprojectPersonalApiKey()) {
        overlayStack.add(AppOverlay.TwprojectTodoEditor(todo))
    } else {
        showMissingTwprojectApiKey.value = true
    }
}

/**
 * The missing-key prompt: it leads to Account with the key field focused.
 */
@Composable
internal fun MissingTwprojectApiKeyDialog(
    showMissingTwprojectApiKey: MutableState<Boolean>,
    overlayStack: SnapshotStateList<AppOverlay>
) {
    // Nothing is drawn while the flag is false, so callers can compose this every time.
    if (!showMissingTwprojectApiKey.value) return
    // Both buttons and a dismissal outside the dialog clear the flag. Confirming clears it before
    // adding the Account overlay, so the prompt is already gone when Account appears.
    AlertDialog(
        onDismissRequest = { showMissingTwprojectApiKey.value = false },
        title = { Text("Chiave TWProject mancante") },
        text = { Text("Per aprire i To-Do serve la tua chiave personale TWProject: inseriscila nell'account.") },
        confirmButton = {
            TextButton(onClick = {
                showMissingTwprojectApiKey.value = false
                overlayStack.add(AppOverlay.Account(focusTwprojectApiKey = true))
            }) { Text("Vai all'account") }
        },
        dismissButton = { TextButton(onClick = { showMissingTwprojectApiKey.value = false }) { Text("Annulla") } }
    )
}

/**
 * All editor state is created here and passed to the sections as MutableState references. A change
 * made in any section is therefore seen by the effects, the validation and the submit action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TwprojectTodoEditorScreen(todo: TwprojectTodo?, viewModel: S3ViewModel, onClose: () -> Unit) {
    val statusId = StatusIdState()
    val gravity = remember(calculation = GravityInitializer)
    val subject = SubjectState()
    val description = remember(calculation = DescriptionInitializer)
    val projectQuery = remember(calculation = ProjectQueryInitializer)
    val selectedProject = remember { mutableStateOf<TwprojectTaskOption?>(null) }
    val isSearchingProjects = remember { mutableStateOf(false) }
    val projectOptions = remember { mutableStateOf(emptyList<TwprojectTaskOption>()) }
    val selectedAssignee = remember { mutableStateOf<TwprojectPersonOption?>(null) }
    val assigneeOptions = remember { mutableStateOf(emptyList<TwprojectPersonOption>()) }
    // This starts true so submit stays disabled until the first effect has finished loading the
    // assignee resources, whether the load succeeds or fails.
    val isLoadingOptions = remember { mutableStateOf(true) }
    val estimatedHours = remember(calculation = EstimatedHoursInitializer)
    val estimatedMinutes = remember(calculation = EstimatedMinutesInitializer)
    // today is remembered once, so it stays the same date for the life of the screen. It is the
    // default for the pickers and is passed on to the list content.
    val today = remember { LocalDate.now() }
    val dueDate = remember { mutableStateOf<LocalDate?>(null) }
    val showDueDatePicker = remember { mutableStateOf(false) }
    // The signalled date starts at today. The due date starts empty and has to be picked before
    // validation passes.
    val signalledDate = remember { mutableStateOf<LocalDate?>(today) }
    val showSignalledDatePicker = remember { mutableStateOf(false) }
    val requester = remember { mutableStateOf<TwprojectPersonOption?>(null) }
    val costCenter = remember(calculation = CostCenterInitializer)
    val startAM = StartAmState()
    val endAM = remember(calculation = EndAMInitializer)
    val startPM = StartPmState()
    val endPM = remember(calculation = EndPMInitializer)
    // This is true only for an existing To-Do. Until the details effect ends, it keeps submit and
    // delete disabled and shows "Caricamento..." in the attachment and history sections.
    val isLoadingDetails = remember { mutableStateOf(todo != null) }
    val attachments = remember { mutableStateOf(emptyList<TwprojectAttachment>()) }
    val commentText = remember(calculation = CommentTextInitializer)
    val comments = remember { mutableStateOf(emptyList<TwprojectComment>()) }
    val commentCount = remember { mutableStateOf(0) }
    val isAddingComment = remember { mutableStateOf(false) }
    val history = remember { mutableStateOf(emptyList<TwprojectHistoryEntry>()) }
    val isSubmitting = remember { mutableStateOf(false) }
    val isDeleting = remember { mutableStateOf(false) }
    val showDeleteConfirmation = remember { mutableStateOf(false) }
    val errorDialogMessage = remember { mutableStateOf<String?>(null) }
    val successDialogMessage = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // Resources for the assignee; a new To-Do is requested by the signed-in user.
    LaunchedEffect(Unit) {
        // This runs once each time the screen enters composition. Assignee options load for every
        // To-Do. The requester is fetched only for a new one, because an existing To-Do takes it
        // from its details.
        try {
            assigneeOptions.value = viewModel.loadTwprojectPersonResources()
            if (todo == null) requester.value = viewModel.loadTwprojectRequester()
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that leaving the screen ends the coroutine instead of
            // opening the error dialog. Any other failure shows its message, or the fallback text
            // when the message is null.
            throw error
        } catch (error: Throwable) {
            errorDialogMessage.value = error.message ?: "Impossibile caricare le risorse Twproject."
        } finally {
            // The flag is cleared in finally, so a failed load still lets submit become enabled.
            isLoadingOptions.value = false
        }
    }

    // The effect is keyed on the id, so it runs again only when a different To-Do is shown. A new
    // To-Do returns before the try, leaving isLoadingDetails at its starting value of false.
    LaunchedEffect(todo?.id) {
        if (todo == null) return@LaunchedEffect
        try {
            val details = viewModel.loadTwprojectTodoDetails(todo.id)
            statusId.value = details.statusId
            // A blank gravity from the details keeps the initial value instead of clearing it.
            gravity.value = details.gravity.ifBlank { gravity.value }
            subject.value = details.subject
            description.value = details.description
            // The project is selected before the query text is set. The search effect restarted by
            // the new query then sees a chosen project and does not search.
            selectedProject.value = TwprojectTaskOption(details.taskId, details.taskCode, details.taskName)
            projectQuery.value = details.taskName
            // A blank id gives null and leaves the person unset. Otherwise the option is built
            // from the id and name, with an empty second argument.
            selectedAssignee.value = details.assigneeId.takeIf { it.isNotBlank() }?.let { TwprojectPersonOption(it, "", details.assigneeName) }
            requester.value = details.assignedById.takeIf { it.isNotBlank() }?.let { TwprojectPersonOption(it, "", details.assignedByName) }
            // Hours are whole hours and minutes are the remainder. For example, 5,400,000 ms gives
            // 5,400,000 / 3,600,000 = 1 hour, and 5,400,000 / 60,000 = 90, then 90 % 60 = 30
            // minutes.
            estimatedHours.value = (details.estimatedDurationMillis / 3_600_000L).toInt()
            estimatedMinutes.value = (details.estimatedDurationMillis / 60_000L % 60L).toInt()
            dueDate.value = parseDisplayDate(details.shouldCloseBy)
            signalledDate.value = parseDisplayDate(details.signalledOn)
            costCenter.value = details.customField1
            startAM.value = details.customField2
            endAM.value = details.customField3
            startPM.value = details.customField4
            endPM.value = details.customField5
            attachments.value = details.attachments
            comments.value = details.comments
            commentCount.value = details.commentCount
            // History loads only after every field is set. If it fails, the form stays filled but
            // the error dialog still appears.
            history.value = viewModel.loadTwprojectTodoHistory(todo.id)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            errorDialogMessage.value = error.message ?: "Impossibile caricare il To-Do Twproject."
        } finally {
            isLoadingDetails.value = false
        }
    }

    // Projects are searched from 3 letters on, after a short pause in typing; a chosen project
    // stops the search until the query is typed again.
    LaunchedEffect(projectQuery.value) {
        // Each change to the query text cancels the running effect, including its delay, and
        // starts a new one.
        val query = projectQuery.value.trim()
        // The list is cleared and no request is made when a project is chosen or the trimmed query
        // is shorter than three characters, as with " ab ".
        if (selectedProject.value != null || query.length < 3) {
            projectOptions.value = emptyList()
            return@LaunchedEffect
        }
        // This 300 ms wait is the typing pause. A keystroke within it restarts the effect, so the
        // earlier search never runs.
        delay(300)
        // The searching flag is set only after the delay, so it marks a request in flight, not one
        // that is still waiting.
        isSearchingProjects.value = true
        try {
            projectOptions.value = viewModel.searchTwprojectTasks(query)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            errorDialogMessage.value = error.message ?: "Ricerca progetti non riuscita."
        } finally {
            isSearchingProjects.value = false
        }
    }

    // The title names a new To-Do generically and an existing one by its code.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (todo == null) "Nuovo To-Do" else "To-Do ${todo.code}") },
                navigationIcon = { CloseIconButtonContent(onClose)() }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = TwprojectTodoEditorLazyContent(
                todo, statusId, gravity, subject, description, projectQuery, selectedProject, isSearchingProjects,
                projectOptions, selectedAssignee, assigneeOptions, isLoadingOptions, estimatedHours, estimatedMinutes,
                dueDate, showDueDatePicker, signalledDate, showSignalledDatePicker, requester, costCenter, startAM, endAM,
                startPM, endPM, isLoadingDetails, attachments, commentText, comments, commentCount, isAddingComment, scope,
                viewModel, errorDialogMessage, history, isSubmitting, today, DateTimeFormatter.ISO_LOCAL_DATE,
                successDialogMessage, isDeleting, showDeleteConfirmation
            )
        )
    }

    // Each picker writes back into its own date state and clears only its own flag.
    if (showDueDatePicker.value) TwprojectDatePickerDialog(dueDate, showDueDatePicker, today)
    if (showSignalledDatePicker.value) TwprojectDatePickerDialog(signalledDate, showSignalledDatePicker, today)
    if (showDeleteConfirmation.value && todo != null) {
        AlertDialog(
            onDismissRequest = { showDeleteConfirmation.value = false },
            title = { Text("Eliminare il To-Do?") },
            text = { Text(todo.subject) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteConfirmation.value = false
                    scope.launch {
                        // The flag stays set for the whole call and is cleared in finally. While
                        // it is set, the delete button stays disabled.
                        isDeleting.value = true
                        try {
                            viewModel.deleteTwprojectTodo(todo.id)
                            // On success the message goes to the success dialog, and acknowledging
                            // that dialog closes the editor.
                            successDialogMessage.value = "To-Do eliminato correttamente."
                        } catch (error: CancellationException) {
                            throw error
                        } catch (error: Throwable) {
                            errorDialogMessage.value = error.message ?: "Impossibile eliminare il To-Do Twproject."
                        } finally {
                            isDeleting.value = false
                        }
                    }
                }) { Text("Elimina") }
            },
            dismissButton = { TextButton(onClick = { showDeleteConfirmation.value = false }) { Text("Annulla") } }
        )
    }
    // Only one error message is held at a time, so a later failure replaces one that hasn't been
    // acknowledged yet.
    errorDialogMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = { errorDialogMessage.value = null },
            title = { Text("Errore") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { errorDialogMessage.value = null }) { Text("OK") } }
        )
    }
    // A saved or deleted To-Do closes the editor once the message is acknowledged.
    successDialogMessage.value?.let { message ->
        val acknowledge = {
            successDialogMessage.value = null
            onClose()
        }
        // Dismissing outside the dialog also counts as acknowledgement, so the editor closes
        // either way.
        AlertDialog(
            onDismissRequest = acknowledge,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = acknowledge) { Text("OK") } }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TwprojectDatePickerDialog(date: MutableState<LocalDate?>, show: MutableState<Boolean>, today: LocalDate) {
    // The picker works in UTC milliseconds, so the date is converted to UTC midnight, and with no
    // date set the picker opens on today. The state is created whenever the dialog enters
    // composition, so each opening starts from the current value.
    val state = rememberDatePickerState(
        initialSelectedDateMillis = (date.value ?: today).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
    )
    DatePickerDialog(
        onDismissRequest = { show.value = false },
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { date.value = millisToLocalDate(it) }
                show.value = false
            }) { Text("Conferma") }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Annulla") } }
    ) {
        DatePicker(state = state)
    }
}

/**
 * The first rule that fails gives the message shown; null means the To-Do can be sent.
 */
internal fun validateTwprojectTodo(
    subject: String,
    description: String,
    selectedProject: TwprojectTaskOption?,
    selectedAssignee: TwprojectPersonOption?,
    costCenter: String,
    requester: TwprojectPersonOption?,
    today: LocalDate,
    dueDate: LocalDate?,
    signalledDate: LocalDate?
): String? = when {
    // The checks run in this order, so an empty form reports the missing subject first.
    subject.isBlank() -> "Inserisci l'oggetto del To-Do."
    description.isBlank() -> "Inserisci la descrizione del To-Do."
    selectedProject == null -> "Seleziona un progetto."
    selectedAssignee == null -> "Seleziona l'assegnatario."
    costCenter.isBlank() -> "Seleziona il centro di costo."
    requester == null -> "Richiedente Twproject non disponibile."
    dueDate == null -> "Indica la data di scadenza."
    signalledDate == null -> "Indica la data di segnalazione."
    // From this point both dates are non-null, smart-cast by the earlier branches. A signalled
    // date of tomorrow fails this check.
    signalledDate.isAfter(today) -> "La data di segnalazione non può essere futura."
    // A due date on the same day as the signalled date passes; only a strictly earlier one fails.
    dueDate.isBefore(signalledDate) -> "La scadenza non può precedere la segnalazione."
    else -> null
}

/**
 * Half hours of the morning and of the afternoon for the time bands.
 */
internal val twprojectAMTimeChoices = (14..26).map { "%02d:%02d".format(it / 2, it % 2 * 30) }
/**
 * Each index is one half hour: index / 2 is the hour and index % 2 * 30 the minutes. So 14 gives
 * "07:00", 15 gives "07:30" and 26 gives "13:00", for 13 morning choices. The afternoon runs from
 * 26 ("13:00") to 40 ("20:00"), 15 choices, and shares 13:00 with the morning.
 */
internal val twprojectPMTimeChoices = (26..40).map { "%02d:%02d".format(it / 2, it % 2 * 30) }

internal val projectQueryLabel: @Composable () -> Unit = { Text("Cerca progetto") }

/**
 * Typing a new query drops the chosen project, so the search runs again.
 */
internal class ProjectQueryChange(
    private val projectQuery: MutableState<String>,
    private val selectedProject: MutableState<TwprojectTaskOption?>,
) : (String) -> Unit {
    /**
     * The selection is cleared before the query changes. The search effect restarted by the new
     * text then finds no chosen project and searches.
     */
    override fun invoke(value: String) {
        selectedProject.value = null
        projectQuery.value = value
    }
}

internal class ProjectOptionClick(
    private val option: TwprojectTaskOption,
    private val selectedProject: MutableState<TwprojectTaskOption?>,
    private val projectQuery: MutableState<String>,
    private val projectOptions: MutableState<List<TwprojectTaskOption>>,
) : () -> Unit {
    /**
     * Setting the query to the option's name restarts the search effect, which returns at once
     * because a project is now chosen. Clearing the options here hides the list right away.
     */
    override fun invoke() {
        selectedProject.value = option
        projectQuery.value = option.name
        projectOptions.value = emptyList()
    }
}

@Composable
internal fun RowScope.ProjectOptionLabel(option: TwprojectTaskOption) {
    // Blank parts are dropped. Code "P1" with name "Alpha" shows "P1 - Alpha", and an empty code
    // shows just "Alpha".
    Text(listOf(option.code, option.name).filter { it.isNotBlank() }.joinToString(" - "), modifier = Modifier.weight(1f))
}

@Composable
internal fun RequesterEditorCardContent(requester: MutableState<TwprojectPersonOption?>) {
    Text("Richiedente", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
    // The requester is read-only here and shows "-" until it loads, or for good if it can't be
    // loaded.
    TwprojectSelectedValue(requester.value?.name ?: "-")
}

@Composable
private fun SectionHeading(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
    // A fixed 10dp gap separates each section heading from its content.
    Spacer(Modifier.height(10.dp))
}

@Composable
internal fun EffortAndDatesSection(
    estimatedHours: MutableState<Int>,
    estimatedMinutes: MutableState<Int>,
    dueDate: MutableState<LocalDate?>,
    showDueDatePicker: MutableState<Boolean>,
    signalledDate: MutableState<LocalDate?>,
    showSignalledDatePicker: MutableState<Boolean>,
) {
    EditorCard {
        SectionHeading("Stima e date")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            InputField("Ore stimate", estimatedHours.value.toString(), Modifier.weight(1f), KeyboardType.Number) {
                // Non-digits are dropped and at most four digits are kept, so "12a5" becomes 125
                // and an empty field becomes 0.
                estimatedHours.value = it.filter(Char::isDigit).take(4).toIntOrNull() ?: 0
            }
            InputField("Minuti stimati", estimatedMinutes.value.toString(), Modifier.weight(1f), KeyboardType.Number) {
                // At most two digits are kept, capped at 59, so "75" becomes 59 and an empty field
                // becomes 0.
                estimatedMinutes.value = (it.filter(Char::isDigit).take(2).toIntOrNull() ?: 0).coerceAtMost(59)
            }
        }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(onClick = ShowDueDatePickerAction(showDueDatePicker), modifier = Modifier.fillMaxWidth()) {
            Text("Scadenza: ${dueDate.value?.let(::formatDisplayDate) ?: "-"}")
        }
        // The same show-picker action is reused here with the signalled-date flag.
        OutlinedButton(onClick = ShowDueDatePickerAction(showSignalledDatePicker), modifier = Modifier.fillMaxWidth()) {
            Text("Segnalato il: ${signalledDate.value?.let(::formatDisplayDate) ?: "-"}")
        }
    }
}

@Composable
internal fun AttachmentsSection(isLoadingDetails: MutableState<Boolean>, attachments: MutableState<List<TwprojectAttachment>>) {
    // The URI handler opens an attachment's URL when the "Apri" action on its row is tapped.
    val uriHandler = LocalUriHandler.current
    EditorCard {
        SectionHeading("Allegati")
        when {
            // While details load, the list is hidden. After loading, an empty list shows its own
            // message.
            isLoadingDetails.value -> Text("Caricamento...", color = MaterialTheme.colorScheme.onSurfaceVariant)
            attachments.value.isEmpty() -> Text("Nessun allegato.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            else -> attachments.value.forEach { attachment ->
                ActionRow(attachment.name, attachment.mime, Icons.Filled.AttachFile, "Apri") { uriHandler.openUri(attachment.url) }
            }
        }
    }
}

@Composable
internal fun CommentsSection(
    commentText: MutableState<String>,
    comments: MutableState<List<TwprojectComment>>,
    commentCount: MutableState<Int>,
    isAddingComment: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModel: S3ViewModel,
    todo: TwprojectTodo,
    errorDialogMessage: MutableState<String?>,
) {
    EditorCard {
        // The count in the heading comes from commentCount, which is kept apart from the loaded
        // list and goes up by one for each comment added here.
        SectionHeading("Commenti (${commentCount.value})")
        comments.value.forEach { comment ->
            Text(
                "${comment.author} · ${formatTwprojectDate(comment.date)}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Text(comment.comment)
            Spacer(Modifier.height(8.dp))
        }
        InputField("Nuovo commento", commentText.value, minLines = 2, maxLines = 5) { commentText.value = it }
        Spacer(Modifier.height(8.dp))
        // The button is enabled only when the text is not blank and no send is running, so a
        // second tap can't send the same comment twice.
        Button(
            onClick = {
                scope.launch {
                    isAddingComment.value = true
                    try {
                        // The comment returned by the view model is appended to the list. The
                        // field is cleared only after a successful send, so a failed send keeps
                        // the typed text.
                        comments.value = comments.value + viewModel.addTwprojectTodoComment(todo.id, commentText.value.trim())
                        commentCount.value += 1
                        commentText.value = ""
                    } catch (error: CancellationException) {
                        throw error
                    } catch (error: Throwable) {
                        errorDialogMessage.value = error.message ?: "Impossibile aggiungere il commento."
                    } finally {
                        isAddingComment.value = false
                    }
                }
            },
            enabled = commentText.value.isNotBlank() && !isAddingComment.value
        ) {
            Text(if (isAddingComment.value) "Invio..." else "Aggiungi commento")
        }
    }
}

@Composable
internal fun HistoryContent(isLoadingDetails: MutableState<Boolean>, history: MutableState<List<TwprojectHistoryEntry>>) {
    SectionHeading("Cronologia")
    when {
        // As in the attachments section, the loading message takes priority over the empty
        // message.
        isLoadingDetails.value -> Text("Caricamento...", color = MaterialTheme.colorScheme.onSurfaceVariant)
        history.value.isEmpty() -> Text("Nessuna modifica registrata.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        else -> history.value.forEach { entry ->
            Text(entry.title, fontWeight = FontWeight.SemiBold)
            // The detail line appears only when it is not blank; the title and date always show.
            if (entry.detail.isNotBlank()) Text(entry.detail)
            Text(formatTwprojectDate(entry.date), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
internal fun ActionsSection(
    isSubmitting: MutableState<Boolean>,
    isLoadingOptions: MutableState<Boolean>,
    isLoadingDetails: MutableState<Boolean>,
    scope: CoroutineScope,
    today: LocalDate,
    dateFormatter: DateTimeFormatter,
    todo: TwprojectTodo?,
    viewModel: S3ViewModel,
    subject: MutableState<String>,
    description: MutableState<String>,
    selectedProject: MutableState<TwprojectTaskOption?>,
    selectedAssignee: MutableState<TwprojectPersonOption?>,
    costCenter: MutableState<String>,
    requester: MutableState<TwprojectPersonOption?>,
    dueDate: MutableState<LocalDate?>,
    signalledDate: MutableState<LocalDate?>,
    errorDialogMessage: MutableState<String?>,
    statusId: MutableState<Int>,
    gravity: MutableState<String>,
    estimatedHours: MutableState<Int>,
    estimatedMinutes: MutableState<Int>,
    startAM: MutableState<String>,
    endAM: MutableState<String>,
    startPM: MutableState<String>,
    endPM: MutableState<String>,
    successDialogMessage: MutableState<String?>,
) {
    // Submit stays disabled while a submit is running and while resources or details are loading,
    // so it never sends before the loaded values are in the fields.
    Button(
        onClick = TwprojectTodoSubmitAction(
            scope, viewModel, today, dateFormatter, todo, subject, description, selectedProject, selectedAssignee, statusId,
            gravity, requester, dueDate, estimatedHours, estimatedMinutes, signalledDate, costCenter, startAM, endAM, startPM,
            endPM, errorDialogMessage, successDialogMessage, isSubmitting
        ),
        enabled = !isSubmitting.value && !isLoadingOptions.value && !isLoadingDetails.value,
        modifier = Modifier.fillMaxWidth()
    ) {
        with(TwprojectTodoSubmitLabel(todo, isSubmitting)) { Label() }
    }
}

@Composable
internal fun DeleteSection(
    isDeleting: MutableState<Boolean>,
    isSubmitting: MutableState<Boolean>,
    isLoadingDetails: MutableState<Boolean>,
    showDeleteConfirmation: MutableState<Boolean>,
) {
    // This button only shows the confirmation dialog; the deletion starts from that dialog's
    // confirm button.
    OutlinedButton(
        onClick = { showDeleteConfirmation.value = true },
        enabled = !isDeleting.value && !isSubmitting.value && !isLoadingDetails.value,
        modifier = Modifier.fillMaxWidth()
    ) {
        // The label changes while deletion runs. The button is also disabled during deletion,
        // during a submit and while details load.
        Text(if (isDeleting.value) "Eliminazione..." else "Elimina To-Do")
    }
}
