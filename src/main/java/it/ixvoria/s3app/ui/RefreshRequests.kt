package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

private suspend fun S3ViewModel.refreshRequests() {
    try {
        requests = repository.loadRequests()
    } catch (e: CancellationException) {
        // On failure the previous requests stay; the fallback text covers exceptions without
        // messages.
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare i task."
    }
}
