/*
 * Reloads the yearly ticket summary using a newly constructed TicketQueryFilters, and records any
 * failure in lastError.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.TicketQueryFilters

import java.util.concurrent.CancellationException

internal suspend inline fun S3ViewModel.refreshTicketSummary(year: Int) {
    try {
        // This does not use the option-based defaults that the dashboard refresh builds.
        ticketSummary = repository.loadTicketSummary(
            year = year,
            filters = TicketQueryFilters()
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare i ticket."
    }
}
