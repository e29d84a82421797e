/*
 * Builds the ticket detail list in a fixed order: description, details, an optional attachments
 * button, and finally the edit button.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.Ticket

import kotlinx.coroutines.CoroutineScope

// Items of the ticket detail LazyColumn; the attachments button only appears when there are attachments.
internal class TicketDetailLazyContent(
    private val ticket: Ticket,
    private val descriptionText: String,
    private val context: Context,
    private val onOpenAttachments: (Ticket) -> Unit,
    private val isOpening: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel
) : (LazyListScope) -> Unit {

    /**
     * Being a (LazyListScope) -> Unit, an instance can serve as the list content. Each item call
     * adds one entry, so the call order here is the on-screen order.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            DescriptionItem(ticket, descriptionText)
        }
        lazyColumn.item {
            DetailsItem(ticket, context)
        }
        // With a count of zero or less, no item is added, and the edit button follows the details
        // directly.
        if (ticket.attachmentsCount > 0) {
            lazyColumn.item {
                AttachmentsItem(onOpenAttachments, ticket)
            }
        }
        lazyColumn.item {
            EditItem(isOpening, scope, viewModel, ticket, context)
        }
    }
}
