/*
 * Renders the assistant's floating launcher and its chat overlay over a NativeAssistantSession
 * that holds all conversation state. The screen only reads the session's messages, confirmation,
 * status, errors, input and busy flags. It forwards taps to the session's connect, reset, cancel,
 * feedback and confirm, plus AssistantSendAction for sending. The chat list is built in a fixed
 * order: messages, then a pending confirmation card, then a status row, then errors. The scroll
 * effect counts items in that same order.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AddComment
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp

/** The floating launcher over the tabs; it spins while the assistant works on a turn. */
@Composable
internal fun AssistantLauncher(busy: Boolean, onOpen: () -> Unit) {
    // The Box centres the icon and, while busy, draws a 40 dp ring around it; the button still
    // opens the overlay.
    FloatingActionButton(onClick = onOpen) {
        Box(contentAlignment = Alignment.Center) {
            Icon(Icons.Default.SmartToy, contentDescription = "Assistente")
            if (busy) CircularProgressIndicator(Modifier.size(40.dp), strokeWidth = 2.dp)
        }
    }
}

/**
 * The overlay AppOverlay.Assistant: the conversation of the view model's session (it connects on
 * open, and the greeting comes with the connection), the confirmation card of a proposed action,
 * thumbs on the answers, "Nuova chat" and the input. The session outlives the screen, so closing
 * it keeps the conversation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AssistantScreen(assistant: NativeAssistantSession, onClose: () -> Unit) {
    val focusManager = LocalFocusManager.current
    val listState = rememberLazyListState()
    // Holds none, one or both errors; listOfNotNull drops the nulls, so each present error becomes
    // one ErrorCard.
    val errors = listOfNotNull(assistant.error, assistant.feedbackError)
    // Counts the rows the LazyColumn will show. For example, 5 messages, a pending confirmation, a
    // blank status and one error give 5 + 1 + 0 + 1 = 7. It must mirror the item order below, or
    // the scroll target misses the last row.
    val itemCount = assistant.messages.size + listOfNotNull(assistant.confirmation, assistant.status.ifBlank { null }).size + errors.size
    // Called each time the overlay enters composition, not once per session.
    LaunchedEffect(Unit) { assistant.connect() }
    // The newest message, card, status or error stays in view.
    LaunchedEffect(itemCount, assistant.confirmation, assistant.status) {
        // itemCount - 1 is the last row's index, 6 in the example above. Confirmation and status
        // are keys too, so swapping the card or the status text at the same count still scrolls.
        if (itemCount > 0) listState.scrollToItem(itemCount - 1)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Assistente") },
                navigationIcon = {
                    IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Chiudi") }
                },
                actions = {
                    IconButton(onClick = assistant::reset, enabled = !assistant.busy) {
                        // Disabled while a turn runs, so a new chat can't start mid-answer; the
                        // stop button ends a running turn.
                        Icon(Icons.Default.AddComment, contentDescription = "Nuova chat")
                    }
                },
            )
        },
        bottomBar = {
            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field writes straight into the session's input rather than local state, so
                // the text lives as long as the session.
                OutlinedTextField(
                    value = assistant.input,
                    onValueChange = { assistant.input = it },
                    modifier = Modifier.weight(1f),
                    enabled = assistant.enabled,
                    placeholder = { Text(assistant.inputPrompt) },
                )
                // While busy, stop replaces send, so from here only one turn can be sent at a
                // time.
                if (assistant.busy) {
                    IconButton(onClick = assistant::cancel) { Icon(Icons.Default.Stop, contentDescription = "Interrompi") }
                } else {
                    // AssistantSendAction gets the focus manager as well as the session, and the
                    // button follows assistant.enabled like the text field.
                    IconButton(onClick = AssistantSendAction(focusManager, assistant), enabled = assistant.enabled) {
                        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Invia")
                    }
                }
            }
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keyed by message id, so Compose keeps each bubble's identity when messages are added
            // or the chat is reset.
            items(assistant.messages, key = { it.id }) { message -> AssistantBubble(message, assistant) }
            assistant.confirmation?.let { confirmation ->
                item { AssistantConfirmationCard(confirmation, assistant) }
            }
            // A blank status adds no row, matching the ifBlank null in itemCount.
            if (assistant.status.isNotBlank()) {
                item {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        Text(assistant.status, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // One item per error: the session error first, then the feedback error, in the order
            // of errors.
            errors.forEach { message -> item { ErrorCard(message) } }
        }
    }
}

/** A user question on the right, an answer on the left; answers of a recorded turn can be rated once. */
@Composable
private fun AssistantBubble(message: AssistantMessage, assistant: NativeAssistantSession) {
    // message.user picks both side and colour: questions go right on primaryContainer, answers go
    // left on surfaceVariant.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (message.user) Arrangement.End else Arrangement.Start) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = if (message.user) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier.widthIn(max = 320.dp),
        ) {
            Column(Modifier.padding(12.dp)) {
                Text(message.text)
                // Thumbs appear only on assistant messages that carry a turnId; user messages and
                // answers without a turn get none.
                if (!message.user && message.turnId != null) {
                    Row(horizontalArrangement = Arrangement.End, modifier = Modifier.fillMaxWidth()) {
                        // Each thumb sends its rating, 1 for up and -1 for down. Both are disabled
                        // once message.rating is set, and only the matching one is tinted primary:
                        // after a thumbs down the rating is -1, so only the down icon is
                        // highlighted.
                        listOf(1 to Icons.Default.ThumbUp, -1 to Icons.Default.ThumbDown).forEach { (rating, icon) ->
                            IconButton(onClick = { assistant.feedback(message, rating) }, enabled = message.rating == null) {
                                Icon(
                                    icon,
                                    contentDescription = if (rating > 0) "Risposta utile" else "Risposta non utile",
                                    tint = if (message.rating == rating) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The action the assistant waits on: its summary and fields, then the confirm label or "Annulla". */
@Composable
private fun AssistantConfirmationCard(confirmation: AssistantConfirmation, assistant: NativeAssistantSession) {
    // Shows the session's pending confirmation; its two buttons send true or false to confirm.
    CardItem(containerColor = MaterialTheme.colorScheme.secondaryContainer) {
        Text(confirmation.summary, style = MaterialTheme.typography.titleSmall)
        // A field whose value is empty or whitespace draws no row.
        confirmation.fields.filterValues { it.isNotBlank() }.forEach { (label, value) ->
            Text("$label: $value", style = MaterialTheme.typography.bodySmall)
        }
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The confirm label comes from the confirmation, while the cancel label is always
            // "Annulla".
            Button(onClick = { assistant.confirm(true) }) { Text(confirmation.confirmLabel) }
            OutlinedButton(onClick = { assistant.confirm(false) }) { Text("Annulla") }
        }
    }
}
