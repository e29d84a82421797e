/*
 * Fills a lazy list for one client offer: a header item showing the offer, followed by one item
 * with its attachments. The class implements the LazyListScope receiver function type, so an
 * instance can be passed directly as list content.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.ClientOffer
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment

import kotlinx.coroutines.CoroutineScope

/**
 * Takes the MutableState holders themselves rather than their values, so the attachments item gets
 * the very state objects the caller holds.
 */
internal class OfferAttachmentsLazyListContent(
    private val offer: ClientOffer,
    private val isLoading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val attachments: MutableState<List<OfferAttachment>>,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val viewModel: S3ViewModel,
    private val context: Context
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Added first, so the offer header is always at the top.
        lazyListScope.item {
            OfferAttachmentsOfferItem(offer = offer)
        }
        // The whole attachments section is one list item, not one item per attachment.
        lazyListScope.item {
            OfferAttachmentsList(
                isLoading = isLoading,
                loadError = loadError,
                attachments = attachments,
                scope = scope,
                downloadingId = downloadingId,
                previewDocument = previewDocument,
                viewModel = viewModel,
                context = context
            )
        }
    }
}
