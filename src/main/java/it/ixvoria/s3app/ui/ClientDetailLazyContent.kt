/*
 * Adds four lazy-list items for one client in fixed order: the main card with edit, offers and
 * attachments actions, then the contacts, commercial and classification-notes cards, all built
 * from the same ClientDetail.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import it.ixvoria.s3app.data.ClientDetail

/**
 * Registra gli item della LazyColumn per il dettaglio cliente (header, schede, footer).
 */
internal class ClientDetailLazyContent(
    private val current: ClientDetail,
    private val onEdit: (ClientDetail) -> Unit,
    private val onOpenOffers: (ClientDetail, String) -> Unit,
    private val offerStatus: String,
    private val onOpenAttachments: (ClientDetail) -> Unit,
    private val context: Context,
) : (LazyListScope) -> Unit {
    /**
     * As a function of LazyListScope, an instance can be passed where list content is expected,
     * and each call registers all four items again.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item {
            ClientDetailCardItem(
                current = current,
                onEdit = onEdit,
                onOpenOffers = onOpenOffers,
                offerStatus = offerStatus,
                onOpenAttachments = onOpenAttachments,
            ).run { Content() }
        }
        scope.item {
            // Builds the card, then invokes it with the item's scope; only this card receives the
            // Context.
            ContactsDetailCard(current = current, context = context)(this)
        }
        scope.item {
            CommercialDetailCard(current = current)(this)
        }
        scope.item {
            ClassificationNotesCard(current = current)(this)
        }
    }
}
