package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import it.ixvoria.s3app.data.ClientDetail

/**
 * Registra gli item della LazyColumn per il dettaglio cliente (header, schede, footer).
 */
private class ClientDetailLazyContent(
    private val current: ClientDetail,
    private val onEdit: (ClientDetail) -> Unit,
    private val onOpenOffers: (ClientDetail, String) -> Unit,
    private val offerStatus: String,
    private val onOpenAttachments: (ClientDetail) -> Unit,
    private val context: Context,
) : (LazyListScope) -> Unit {
    /**
     * Because the class implements (LazyListScope) -> Unit, an instance can be passed directly as
     * LazyColumn content. Each call adds one item, so list order follows call order.
     */
    override fun invoke(scope: LazyListScope) {
        // Only the header receives the callbacks; later items just read current.
        scope.item {
            ClientDetailHeaderItem(
                current = current,
                onEdit = onEdit,
                onOpenOffers = onOpenOffers,
                offerStatus = offerStatus,
                onOpenAttachments = onOpenAttachments,
            )
        }
        scope.item {
            ClientDetailContextItem(current = current, context = context)
        }
        scope.item {
            ClientDetailSectionItem(current = current)
        }
        scope.item {
            ClientDetailFooterItem(current = current)
        }
    }
}
