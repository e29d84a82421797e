package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.DownloadedAttachment
import it.ixvoria.s3app.data.OfferAttachment
import it.ixvoria.s3app.data.Ticket
import kotlinx.coroutines.CoroutineScope

/**
 * Contenuto del [androidx.compose.foundation.lazy.LazyColumn] principale.
 */
internal class TicketAttachmentsLazyColumnContent(
    private val ticket: Ticket,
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
     * Being a function type lets an instance be passed directly as the LazyColumn content lambda. It
     * emits exactly two items, header first, then body.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // Header
        lazyColumn.item {
            // The header depends only on the ticket.
            TicketAttachmentsHeaderItem(ticket)
        }
        // Attachments body
        lazyColumn.item {
            // All attachments sit in one item rather than one item per attachment. The same
            // MutableState objects are handed over, so state changes are shared with this class.
            TicketAttachmentsBodyItem(
                isLoading, loadError, attachments, scope,
                downloadingId, previewDocument, viewModel, context,
            )
        }
    }
}
