/*
 * Fetches portal metadata in one call and copies its users, commerciali, request types, request
 * statuses and groups into the view model; other failures set lastError.
 */
package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.loadPortalMetaForRefreshAll() {
    try {
        val portalMeta = repository.loadPortalMeta()
        // The five fields are written only after loadPortalMeta returns, so a throw there leaves
        // all of them as they were.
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
