package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

private suspend fun S3ViewModel.refreshVisits() {
    try {
        visits = repository.loadVisits()
    } catch (e: CancellationException) {
        // Rethrown so cancellation stops the coroutine instead of setting lastError.
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare le visite."
    }
}
