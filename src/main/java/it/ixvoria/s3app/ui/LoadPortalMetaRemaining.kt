/*
 * Loads portal metadata once and stores its five lists on the view model; cancellation is
 * rethrown, and any other exception records its message in lastError.
 */
package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.loadPortalMetaRemaining() {
    try {
        val portalMeta = repository.loadPortalMeta()
        // No field is assigned if loadPortalMeta throws, so earlier metadata survives a failed
        // load.
        portalUsers = portalMeta.users
        portalCommerciali = portalMeta.commerciali
        requestTypes = portalMeta.requestTypes
        requestStatuses = portalMeta.requestStatuses
        portalGroups = portalMeta.groups
    } catch (exception: kotlinx.coroutines.CancellationException) {
        throw exception
    } catch (exception: Exception) {
        lastError = exception.message ?: "Impossibile aggiornare i metadati portal."
    }
}
