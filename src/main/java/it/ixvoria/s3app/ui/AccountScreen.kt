/*
 * Draws the Account overlay and the app-update dialog, both driven by S3ViewModel. AccountScreen
 * owns every field, visibility toggle, message and saving flag as remembered state. It fills the
 * fields from the view model once on entry and passes those states, with one shared coroutine
 * scope, to the section content classes inside DetailCards. AppUpdateDialog shows only while the
 * view model holds an available update, and it locks its buttons while the download runs.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/**
 * The Account overlay: the user's details, the JPA credentials, the personal Twproject key with
 * its help, app updates and logout. With focusTwprojectApiKey it opens at the Twproject key.
 */
@Composable
internal fun AccountScreen(viewModel: S3ViewModel, focusTwprojectApiKey: Boolean, onClose: () -> Unit) {
    // One scope is shared by the save, update and logout actions, so work they launch is cancelled
    // when the overlay leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The entry effect reads this list state to scroll to the TwprojectKeyContent card.
    val listState = rememberLazyListState()
    // remember keeps these states across recompositions only; they are rebuilt empty each time the
    // overlay is opened again, and the entry effect refills them.
    val jpaUsername = remember { JpaUsernameState() }
    val jpaPassword = remember { JpaPasswordState() }
    val showJpaPassword = remember { ShowJpaPasswordState() }
    // Message and error are kept per section, so the JpaCredentialsContent and TwprojectKeyContent
    // cards report on their own.
    val jpaMessage = remember { mutableStateOf<String?>(null) }
    val jpaError = remember { mutableStateOf<String?>(null) }
    val isSavingJpaCredentials = remember { mutableStateOf(false) }
    val twprojectApiKey = remember { TwprojectApiKeyState() }
    val showTwprojectApiKey = remember { ShowTwprojectApiKeyState() }
    val showTwprojectHelp = remember { mutableStateOf(false) }
    val twprojectMessage = remember { mutableStateOf<String?>(null) }
    val twprojectError = remember { mutableStateOf<String?>(null) }
    val isSavingTwprojectApiKey = remember { mutableStateOf(false) }

    // The saved credentials fill the fields once, when the screen opens.
    LaunchedEffect(Unit) {
        // With no stored credentials the fields keep their initial values.
        viewModel.loadJpaCredentials()?.let {
            jpaUsername.value = it.username
            jpaPassword.value = it.password
        }
        // A missing key becomes an empty string, so the field is never given null.
        twprojectApiKey.value = viewModel.loadTwprojectPersonalApiKey().orEmpty()
        // Index 2 counts the LazyColumn items below: 0 user details, 1 JpaCredentialsContent, 2
        // TwprojectKeyContent. Adding or moving an item before it changes the target.
        if (focusTwprojectApiKey) listState.scrollToItem(2)
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Account", modifier = Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
            AccountCloseButtonContent(onClose)
        }
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { DetailCard { AccountUserDetailsContent(viewModel) } }
            item {
                DetailCard {
                    // The content class is built and then invoked with (). It gets the same state
                    // objects this screen owns, so whatever it writes into them is what this
                    // screen shows.
                    JpaCredentialsContent(
                        jpaUsername, jpaPassword, showJpaPassword, jpaMessage, jpaError, isSavingJpaCredentials, scope, viewModel,
                    )()
                }
            }
            item {
                DetailCard {
                    // Unlike its neighbours this one is called without a trailing (). The help
                    // dialog below reads the same showTwprojectHelp it is given.
                    TwprojectKeyContent(
                        twprojectApiKey, showTwprojectHelp, showTwprojectApiKey, twprojectMessage, twprojectError,
                        isSavingTwprojectApiKey, scope, viewModel,
                    )
                }
            }
            // AppUpdatesContent is the only section that also gets the Android context.
            item { DetailCard { AppUpdatesContent(viewModel, scope, context)() } }
            item {
                // remember keeps one LogoutAction across recompositions instead of a new click
                // handler each time; it captures the scope and view model of the first
                // composition.
                OutlinedButton(onClick = remember { LogoutAction(scope, viewModel) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Esci")
                }
            }
        }
    }

    // The help dialog sits outside the LazyColumn, so it shows whether or not the card is in view.
    // Both dismissal and "Ho capito" go through HideTwprojectHelp on the same state.
    if (showTwprojectHelp.value) {
        AlertDialog(
            onDismissRequest = HideTwprojectHelp(showTwprojectHelp),
            confirmButton = { TextButton(onClick = HideTwprojectHelp(showTwprojectHelp)) { Text("Ho capito") } },
            title = { Text("Chiave personale TWProject") },
            text = {
                Text(
                    "In TWProject apri il tuo profilo e genera una chiave API personale, poi incollala qui e premi " +
                        "\"Salva\": l'app la verifica con TWProject prima di salvarla. Serve per i To-Do e i progetti START.",
                )
            },
        )
    }
}

/**
 * The dialog of a known update: "Scarica e installa" downloads it and hands it to the installer;
 * an update that is not mandatory can be put off.
 */
@Composable
internal fun AppUpdateDialog(viewModel: S3ViewModel) {
    // With no available update the function returns before remembering anything, so the dialog
    // disappears as soon as the view model clears the update.
    val update = viewModel.availableUpdate ?: return
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Back or an outside tap dismisses only an optional update with no download running; otherwise
    // the request is ignored and the dialog stays.
    AlertDialog(
        onDismissRequest = { if (!update.mandatory && !viewModel.isDownloadingUpdate) viewModel.dismissUpdate() },
        confirmButton = {
            Button(
                onClick = InstallUpdateClick(scope, viewModel, update, context),
                enabled = !viewModel.isDownloadingUpdate,
                content = { AppUpdateDialogButtonContent(viewModel.isDownloadingUpdate)(this) },
            )
        },
        dismissButton = {
            if (!update.mandatory) {
                // The dismiss button exists only for optional updates and is disabled during a
                // download, matching onDismissRequest.
                TextButton(onClick = viewModel::dismissUpdate, enabled = !viewModel.isDownloadingUpdate) { Text("Più tardi") }
            }
        },
        title = { Text("Aggiornamento ${update.versionName}") },
        text = { Text(update.releaseNotes.ifBlank { "È disponibile una nuova versione dell'app." }) },
    )
}
