/*
 * Models the UI's overlays as a closed set of variants, each holding the values its overlay needs;
 * overlays with no payload are singleton data objects.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.AssistantAttachmentTarget
import it.ixvoria.s3app.data.ClientCommunication
import it.ixvoria.s3app.data.ClientOffer
import it.ixvoria.s3app.data.RequestRecord
import it.ixvoria.s3app.data.Ticket
import it.ixvoria.s3app.data.TwprojectTodo
import it.ixvoria.s3app.data.VisitRecord

/**
 * Being sealed, all implementations sit in this file, so a when over AppOverlay can be exhaustive
 * without an else branch.
 */
sealed interface AppOverlay {
    data class Account(val focusTwprojectApiKey: Boolean = false) : AppOverlay
    data object Assistant : AppOverlay
    data class AssistantAttachment(val target: AssistantAttachmentTarget) : AppOverlay
    data class AssistantJpa(val draft: Map<String, String>) : AppOverlay
    data object ClientsList : AppOverlay
    /**
     * Inside this interface the nested ClientDetail variant shadows the data-layer class of that
     * name, so the data type is written with its full package path here, in ClientOffers and in
     * ClientAttachments.
     */
    data class ClientEditor(val detail: it.ixvoria.s3app.data.ClientDetail?) : AppOverlay
    data class ClientDetail(val clientId: String, val offerStatus: String = "") : AppOverlay
    data class ClientOffers(val detail: it.ixvoria.s3app.data.ClientDetail, val offerStatus: String = "") : AppOverlay
    /**
     * Data class equality compares all three fields, so one offer with different attachmentId
     * values gives unequal overlays.
     */
    data class OfferAttachments(
        val offer: ClientOffer,
        val opensDocumentAutomatically: Boolean = false,
        val attachmentId: String? = null,
    ) : AppOverlay
    data class ClientAttachments(val detail: it.ixvoria.s3app.data.ClientDetail) : AppOverlay
    data object ClientCommunicationsList : AppOverlay
    data class ClientCommunicationEditor(val record: ClientCommunication?) : AppOverlay
    data class ClientCommunicationAttachments(val record: ClientCommunication) : AppOverlay
    data object VisitsList : AppOverlay
    data class VisitEditor(val record: VisitRecord?) : AppOverlay
    data object RequestsList : AppOverlay
    data class RequestEditor(val record: RequestRecord?) : AppOverlay
    data class TicketDetail(val ticket: Ticket) : AppOverlay
    data class TicketAttachments(val ticket: Ticket) : AppOverlay
    data class TwprojectTodoEditor(val todo: TwprojectTodo? = null) : AppOverlay
    data object JpaFeriePermessi : AppOverlay
    data class SaleBookings(val bookingId: Int? = null, val bookingDate: String? = null) : AppOverlay
}
