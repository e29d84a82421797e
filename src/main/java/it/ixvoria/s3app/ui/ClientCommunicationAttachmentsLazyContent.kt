/*
 * Builds the lazy list content for a client communication's attachments view: the record summary
 * as the first item, then an "Allegati" section whose body receives every state holder this class
 * was built with.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.ClientCommunication
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import kotlinx.coroutines.CoroutineScope

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed wherever a lazy column's
 * content lambda is expected.
 */
internal class ClientCommunicationAttachmentsLazyContent(
    private val record: ClientCommunication,
    private val isLoading: MutableState<Boolean>,
    private val loadError: MutableState<String?>,
    private val attachments: MutableState<List<OfferAttachment>>,
    private val scope: CoroutineScope,
    private val downloadingId: MutableState<String?>,
    private val previewDocument: MutableState<DownloadedAttachment?>,
    private val viewModel: S3ViewModel,
    private val context: Context
) : (LazyListScope) -> Unit {
    /**
     * Each call adds exactly two items, in fixed order, so the record stays above the attachments.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            RecordSectionItem(record)(this)
        }
        lazyColumn.item {
            DetailSection("Allegati") {
                // Loading, error, list, download and preview state are handed through unchanged,
                // so the body reads and writes the same MutableState objects the caller owns.
                ClientCommunicationAttachmentsBody(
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
}
