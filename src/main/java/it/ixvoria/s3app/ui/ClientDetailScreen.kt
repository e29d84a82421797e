/*
 * Shows one client's detail: an effect loads the client through the view model, and the scaffold
 * body draws exactly one of four states from the result: spinner, error, not-found or content. The
 * loaded detail sits in a shared state object that the top-bar title and actions also read, so the
 * bar fills in when the load ends.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail
import java.util.concurrent.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientDetailScreen(
    clientId: String,
    refreshToken: Int,
    viewModel: S3ViewModel,
    offerStatus: String = "",
    onClose: () -> Unit,
    onEdit: (ClientDetail) -> Unit,
    onOpenOffers: (ClientDetail, String) -> Unit,
    onOpenAttachments: (ClientDetail) -> Unit,
) {
    // The state object is kept, not only delegated, so it can be passed to the title and actions;
    // writing detail updates what they read.
    val detailState = remember { mutableStateOf<ClientDetail?>(null) }
    var detail by detailState
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current

    // Changing either key cancels the running load and starts a new one; bumping refreshToken
    // reloads the same client.
    LaunchedEffect(clientId, refreshToken) {
        // Detail is not cleared, so during a reload, or after a failed one, the top bar keeps
        // showing the previous client.
        isLoading = true
        loadError = null
        // Any exception from the load but cancellation becomes an error message instead of escaping
        // the effect; the message falls back to fixed text when the exception has none. A cancelled
        // load (a new key) is rethrown, so it writes nothing over the new load's state.
        runCatching {
            viewModel.loadClientDetail(clientId)
        }.onSuccess {
            detail = it
        }.onFailure { error ->
            if (error is CancellationException) throw error
            loadError = error.message ?: "Impossibile caricare il cliente."
        }
        // Skipped when a cancellation is rethrown, which leaves the newer run's isLoading = true
        // in place.
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    ClientDetailTitle(detailState)()
                },
                navigationIcon = {
                    ClientDetailCloseButton(onClose)()
                },
                actions = {
                    ClientDetailActions(
                        onEdit = onEdit,
                        onOpenOffers = { current, status -> onOpenOffers(current, status.orEmpty()) },
                        offerStatus = offerStatus,
                        onOpenAttachments = onOpenAttachments,
                        detailState = detailState,
                    )(this)
                },
            )
        },
    ) { paddingValues ->
        if (isLoading) {
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Returning from the content lambda ends the body here, so only one state is drawn.
            return@Scaffold
        }

        // Checked before detail, so a failed reload shows its error rather than the stale client.
        loadError?.let { message ->
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                DetailError(message)
            }
            return@Scaffold
        }

        // Here no load is running and the last one raised nothing, so a null detail means that
        // load produced no client.
        val current = detail ?: run {
            Box(Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                DetailError("Cliente non trovato.")
            }
            return@Scaffold
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // This gets onOpenOffers directly, while the top-bar actions get a wrapper that turns
            // a null status into an empty string.
            ClientDetailLazyContent(
                current = current,
                onEdit = onEdit,
                onOpenOffers = onOpenOffers,
                offerStatus = offerStatus,
                onOpenAttachments = onOpenAttachments,
                context = context,
            )(this)
        }
    }
}
