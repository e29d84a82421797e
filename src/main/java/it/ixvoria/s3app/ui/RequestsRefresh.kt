/*
 * Reloads the task requests into the view model, and records any failure in lastError instead of
 * throwing it.
 */
package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

internal suspend inline fun S3ViewModel.refreshRequests() {
    try {
        requests = repository.loadRequests()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so it is not swallowed as a refresh error.
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare i task."
    }
}
