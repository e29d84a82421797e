/*
 * Reloads the client list from the repository; cancellation propagates, while any other failure
 * keeps the old list and sets lastError.
 */
package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.loadClientsRemaining() {
    try {
        clients = repository.loadClients()
    } catch (exception: kotlinx.coroutines.CancellationException) {
        // Caught before Exception, which it extends, so coroutine cancellation is not swallowed
        // into lastError.
        throw exception
    } catch (exception: Exception) {
        lastError = exception.message ?: "Impossibile aggiornare i clienti."
    }
}
