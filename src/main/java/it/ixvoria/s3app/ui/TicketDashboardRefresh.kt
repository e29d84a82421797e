/*
 * Reloads the ticket page for a year: it gets the filter options, builds the default filters from
 * them, then fetches the summary and the tickets in one call.
 */
package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

internal suspend inline fun S3ViewModel.refreshTicketDashboard(year: Int) {
    try {
        val options = ensureTicketFilterOptions()
        val filters = defaultTicketQueryFilters(year, options)
        val data = repository.loadTicketDashboard(year = year, filters = filters)
        // Both fields are set only after the fetch returns, so a failure earlier in the block
        // keeps the previous values.
        ticketDashboardSummary = data.summary
        tickets = data.tickets
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare la pagina ticket."
    }
}
