/*
 * Loads the ticket summary for one year with a default-constructed TicketQueryFilters into
 * ticketSummary; cancellation propagates and other errors go to lastError.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.TicketQueryFilters

internal suspend fun S3ViewModel.loadTicketSummaryInitialHome(year: Int) {
    try {
        ticketSummary = repository.loadTicketSummary(
            year = year,
            filters = TicketQueryFilters()
        )
    } catch (exception: kotlinx.coroutines.CancellationException) {
        throw exception
    } catch (exception: Exception) {
        lastError = exception.message ?: "Impossibile aggiornare i ticket."
    }
}
