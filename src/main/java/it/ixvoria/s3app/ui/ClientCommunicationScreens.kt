/*
 * Builds the internal communications screens on S3ViewModel: a searchable list that reloads on
 * open, an editor working on a local draft, and an attachments list with preview. Each screen
 * keeps its loading flags and dialog switches in remembered state. It passes them, with a
 * coroutine scope, to small content and action classes that read and write those states. The view
 * model holds the records, clients, users and causali. In the editor, the save action, the date
 * and client dialogs and the fields all share one MutableState of ClientCommunicationDraft.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import android.content.Context
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientCommunication
import it.ixvoria.s3app.data.ClientCommunicationCausale
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.CoroutineScope

// Internal communications ("Mail interne"): the list (AppOverlay.ClientCommunicationsList) and the
// editor (AppOverlay.ClientCommunicationEditor) and its attachments (AppOverlay.ClientCommunicationAttachments).

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientCommunicationsScreen(
    viewModel: S3ViewModel,
    onClose: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (ClientCommunication) -> Unit,
    onOpenAttachments: (ClientCommunication) -> Unit
) {
    // The search text is saveable, so the filter survives a configuration change, unlike the
    // remembered flags below.
    val searchText = rememberSaveable(init = ClientCommunicationsScreenSearchTextInitializer())
    // The spinner starts only when the view model holds no communications yet; cached ones show at
    // once while the refresh runs.
    val isLoading = remember { mutableStateOf(viewModel.clientCommunications.isEmpty()) }
    val isRefreshing = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Nothing else loads the communications, so the list reloads them each time it opens.
    LaunchedEffect(Unit) {
        viewModel.refreshClientCommunications()
        // Set once the first refresh returns, so the spinner covers only that load; later reloads
        // from the bar use isRefreshing.
        isLoading.value = false
    }
    val query = searchText.value
    // The filter runs on each recomposition with the current query, so typing narrows the list
    // with no further portal call.
    val communications = viewModel.clientCommunications.filter { it.matchesSearch(query) }
    // The bar gets viewModel::refreshClientCommunications as a function reference together with
    // isRefreshing, so the same reload as on opening can be repeated from there.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mail interne") },
                navigationIcon = { ClientCommunicationsScreenCloseButton(onClose)() },
                actions = { ClientCommunicationsScreenActions(onAdd, scope, viewModel::refreshClientCommunications, isRefreshing)(this) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = ClientCommunicationsScreenLazyListContent(communications, searchText, isLoading, query, onEdit, onOpenAttachments)
        )
    }
}

@Composable
internal fun ClientCommunicationsScreenLoading() {
    // A centred spinner with 24 dp padding, also used by the attachments body while its list
    // loads.
    Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/** A tap on the card edits the communication; the button below opens its attachments. */
@Composable
internal fun ClientCommunicationCard(communication: ClientCommunication, onEdit: () -> Unit, onOpenAttachments: () -> Unit) {
    // The whole card takes the edit tap; the attachments button inside takes its own.
    CardItem(onClick = onEdit) {
        RecordDetailsContent(communication)()
        OutlinedButton(onClick = onOpenAttachments) { ClientCommunicationAttachmentsLabel(communication)(this) }
    }
}

@Composable
fun ClientCommunicationEditorScreen(record: ClientCommunication?, viewModel: S3ViewModel, onClose: () -> Unit) {
    // The draft is rebuilt only when the record id changes. It starts from
    // ClientCommunicationDraft.from with the record, or null for a new one, and the current
    // username, or empty text when no user is loaded.
    val draft = remember(record?.id) { mutableStateOf(ClientCommunicationDraft.from(record, viewModel.user?.username.orEmpty())) }
    val isSaving = remember { mutableStateOf(false) }
    // Starts true and is passed to the save action and the items, which read it while the options
    // load.
    val isLoadingOptions = remember { mutableStateOf(true) }
    val causali = remember { mutableStateOf<List<ClientCommunicationCausale>>(emptyList()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showClientSelector = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // Editor options load first, then the causali. A causali failure is reported through
        // showError and leaves the list empty, and the flag drops either way.
        loadEditorOptions(viewModel)
        runCatching { viewModel.loadClientCommunicationCausali() }
            .onSuccess { causali.value = it }
            .onFailure { viewModel.showError(it.message ?: "Impossibile caricare le causali.") }
        isLoadingOptions.value = false
    }
    CommercialeEditorScaffold(
        title = { ClientCommunicationEditorTitle(draft)() },
        navigationIcon = { ClientCommunicationEditorCloseButton(onClose)() },
        saveAction = { ClientCommunicationEditorTopBarActions(scope, viewModel, onClose, isSaving, draft, isLoadingOptions)(this) },
        content = ClientCommunicationEditorItems(
            record = record,
            draft = draft,
            userOptions = viewModel.portalUsers.map { it.code to it.name },
            // The portal lists no communication types, so the types already in use are offered.
            communicationTypeOptions = viewModel.clientCommunications.map { it.tipoCom }.filter { it.isNotBlank() }.distinct().map { it to it },
            causaleOptions = causali.value.map { it.code to it.description },
            showDatePicker = showDatePicker,
            showClientSelector = showClientSelector,
            viewModel = viewModel,
            isLoadingOptions = isLoadingOptions
        )
    )
    // Confirming goes through ClientCommunicationEditorDateConfirm, which receives the picked
    // value, the draft and the visibility flag.
    if (showDatePicker.value) {
        EditorDatePickerDialog(draft.value.date, ClientCommunicationEditorDateDismiss(showDatePicker)) {
            ClientCommunicationEditorDateConfirm(it, draft, showDatePicker)
        }
    }
    if (showClientSelector.value) {
        // Picking a client stores only its id, in the draft's azienda field.
        ClientSelectorDialog(viewModel.clients, showClientSelector) { draft.value = draft.value.copy(azienda = it.id) }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientCommunicationAttachmentsScreen(record: ClientCommunication, viewModel: S3ViewModel, onClose: () -> Unit) {
    val context = LocalContext.current
    val attachments = remember { mutableStateOf<List<OfferAttachment>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Every row's AttachmentOpenAction and AttachmentButtonContent share this one id state.
    val downloadingId = remember { mutableStateOf<String?>(null) }
    // The open actions write the chosen document here, and AttachmentPreviewHost at the end reads
    // it.
    val previewDocument = remember { mutableStateOf<DownloadedAttachment?>(null) }
    val scope = rememberCoroutineScope()
    // Keyed on record.id, so another record reloads. A failure keeps the list empty and stores a
    // message, and isLoading drops in both cases.
    LaunchedEffect(record.id) {
        runCatching { viewModel.loadClientCommunicationAttachments(record.id) }
            .onSuccess { attachments.value = it }
            .onFailure { loadError.value = it.message ?: "Impossibile caricare gli allegati." }
        isLoading.value = false
    }
    Scaffold(
        topBar = { TopAppBar(title = { Text("Allegati") }, navigationIcon = { ClientCommunicationsScreenCloseButton(onClose)() }) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = ClientCommunicationAttachmentsLazyContent(
                record, isLoading, loadError, attachments, scope, downloadingId, previewDocument, viewModel, context
            )
        )
    }
    // Receives the same previewDocument that the open actions write.
    AttachmentPreviewHost(previewDocument, viewModel, context)
}

/** Each attachment with "Apri documento": AttachmentOpenAction previews it in the app or hands it to another app. */
@Composable
internal fun ClientCommunicationAttachmentsBody(
    isLoading: MutableState<Boolean>,
    loadError: MutableState<String?>,
    attachments: MutableState<List<OfferAttachment>>,
    scope: CoroutineScope,
    downloadingId: MutableState<String?>,
    previewDocument: MutableState<DownloadedAttachment?>,
    viewModel: S3ViewModel,
    context: Context
) {
    // The branches are tried in order, so loading hides an error and an error hides the empty
    // state.
    when {
        isLoading.value -> ClientCommunicationsScreenLoading()
        loadError.value != null -> ErrorCard(loadError.value ?: "Errore")
        attachments.value.isEmpty() -> EmptyState("Nessun allegato per questa comunicazione.")
        else -> attachments.value.forEach { attachment ->
            Text(attachment.displaySubject, style = MaterialTheme.typography.titleMedium)
            // The type label and the formatted date share one line, separated by a middle dot.
            Text("${attachment.displayTypeLabel} · ${formatDisplayDate(attachment.attachmentDate)}", style = MaterialTheme.typography.bodySmall)
            // Each row gets its own AttachmentOpenAction but shares downloadingId and
            // previewDocument with the other rows.
            OutlinedButton(onClick = AttachmentOpenAction(attachment, scope, downloadingId, previewDocument, viewModel, context)) {
                AttachmentButtonContent(attachment, downloadingId)
            }
        }
    }
}
