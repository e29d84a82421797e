package it.ixvoria.s3app.ui

import java.util.concurrent.CancellationException

private suspend fun S3ViewModel.refreshPortalOverview() {
    try {
        portalOverview = repository.loadPortalOverview()
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation propagates; otherwise it would be shown as an error.
        throw e
    } catch (e: Exception) {
        lastError = e.message ?: "Impossibile aggiornare il riepilogo."
    }
}
