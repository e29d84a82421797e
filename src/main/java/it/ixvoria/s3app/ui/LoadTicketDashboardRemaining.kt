/*
 * Reloads the ticket page for one year, building default filters from the available filter
 * options, then stores the summary and ticket list; other failures set lastError.
 */
package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.loadTicketDashboardRemaining(selectedYear: Int) {
    try {
        // Options are resolved first because the default filters are derived from them and the
        // year.
        val options = ensureTicketFilterOptions()
        val defaultFilters = defaultTicketQueryFilters(year = selectedYear, options = options)
        val payload = repository.loadTicketDashboard(
            year = selectedYear,
            filters = defaultFilters
        )
        // Both values are written only after the payload arrives, so a failed load keeps the
        // previous summary and tickets.
        ticketDashboardSummary = payload.summary
        tickets = payload.tickets
    } catch (exception: kotlinx.coroutines.CancellationException) {
        throw exception
    } catch (exception: Exception) {
        lastError = exception.message ?: "Impossibile aggiornare la pagina ticket."
    }
}
