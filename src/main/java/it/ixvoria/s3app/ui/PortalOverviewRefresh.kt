/*
 * Reloads the portal overview, and keeps the ticket overview the view model already holds.
 */
package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

internal suspend inline fun S3ViewModel.refreshPortalOverview() {
    try {
        // The fetched ticketOverview is replaced with the current one, so this refresh never
        // changes that part.
        portalOverview = repository.loadPortalOverview().copy(ticketOverview = portalOverview.ticketOverview)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare il riepilogo."
    }
}
