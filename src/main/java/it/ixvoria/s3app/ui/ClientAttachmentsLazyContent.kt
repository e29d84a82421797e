/*
 * Fills a LazyColumn for a client's attachments screen by being invoked with its LazyListScope,
 * adding a header item for the client and then an item with the offer attachments list. The
 * MutableState holders are handed over by reference, so the caller and the list share the same
 * state objects.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.CoroutineScope

/** LazyColumn content of the client attachments screen: a header item followed by the attachments item. */
internal class ClientAttachmentsLazyContent(
    private val client: ClientDetail,
    private val isLoading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val attachments: MutableState<List<OfferAttachment>>,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val viewModel: S3ViewModel,
    private val context: Context,
) : (LazyListScope) -> Unit {

    /**
     * Items appear in the order they are added, so the header stays above the attachments.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // Builds the header object from the client and calls it at once with this item's scope.
        lazyColumn.item { ClientAttachmentsHeaderContent(client)(this) }
        lazyColumn.item {
            OfferAttachmentsList(
                isLoading,
                loadError,
                attachments,
                scope,
                downloadingId,
                previewDocument,
                viewModel,
                context,
            )
        }
    }
}
