/*
 * Reloads the client list into the view model, and records any failure in lastError instead of
 * throwing it.
 */
package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

internal suspend inline fun S3ViewModel.refreshClients() {
    try {
        clients = repository.loadClients()
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation still propagates instead of being stored as an error.
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare i clienti."
    }
}
