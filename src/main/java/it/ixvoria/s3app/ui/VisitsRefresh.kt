/*
 * Reloads the visit list into the view model, and records any failure in lastError instead of
 * throwing it.
 */
package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

internal suspend inline fun S3ViewModel.refreshVisits() {
    try {
        visits = repository.loadVisits()
    } catch (e: CancellationException) {
        // Cancellation propagates so the calling coroutine can stop normally.
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare le visite."
    }
}
