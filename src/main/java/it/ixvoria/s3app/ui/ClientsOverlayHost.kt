package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * The clients' overlays for the shell's overlay host: the list, a client's detail and editor, its
 * offers and attachments, an offer's attachments. Closing removes the top of the stack; the
 * screen below comes back and reloads what it shows.
 */
@Composable
internal fun ClientsOverlayHost(
    overlay: AppOverlay,
    viewModel: S3ViewModel,
    overlayStack: SnapshotStateList<AppOverlay>,
    homeOffersFilter: MutableState<String>,
    notificationClientStatus: MutableState<String?>,
) {
    val onClose = { clearTopOverlay(overlayStack) }
    val open = { next: AppOverlay -> mainScreenOpenOverlay(overlayStack, next) }
    when (overlay) {
        is AppOverlay.ClientsList -> {
            // The "Commerciale" filter lists the portal's salespeople, which only the portal meta holds.
            LaunchedEffect(Unit) { runCatching { viewModel.ensurePortalMeta() } }
            ClientsOverlayScreen(
                clients = viewModel.clients,
                commerciali = viewModel.portalCommerciali,
                initialOffersFilter = homeOffersFilter.value,
                notificationClientStatus = notificationClientStatus.value,
                onNotificationClientStatusHandled = { mainScreenSetNotificationClientStatus(notificationClientStatus, null) },
                onClose = onClose,
                onOpenDetail = { client, offerStatus -> open(AppOverlay.ClientDetail(client.id, offerStatus)) },
                onAdd = { open(AppOverlay.ClientEditor(null)) },
                onRefresh = { viewModel.refreshClients() },
            )
        }
        is AppOverlay.ClientDetail -> ClientDetailScreen(
            clientId = overlay.clientId,
            refreshToken = 0,
            viewModel = viewModel,
            offerStatus = overlay.offerStatus,
            onClose = onClose,
            onEdit = { open(AppOverlay.ClientEditor(it)) },
            onOpenOffers = { detail, offerStatus -> open(AppOverlay.ClientOffers(detail, offerStatus)) },
            onOpenAttachments = { open(AppOverlay.ClientAttachments(it)) },
        )
        is AppOverlay.ClientEditor -> ClientEditorScreen(overlay.detail, viewModel, onClose = onClose, onSaved = {})
        is AppOverlay.ClientOffers -> ClientOffersScreen(overlay.detail, viewModel, onClose) { open(AppOverlay.OfferAttachments(it)) }
        is AppOverlay.OfferAttachments ->
            OfferAttachmentsScreen(overlay.offer, overlay.opensDocumentAutomatically, overlay.attachmentId, viewModel, onClose)
        is AppOverlay.ClientAttachments -> ClientAttachmentsScreen(overlay.detail, viewModel, onClose)
        else -> {}
    }
}
