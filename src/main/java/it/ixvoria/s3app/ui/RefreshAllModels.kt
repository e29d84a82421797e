/*
 * A suspending helper that delegates to the view model's refreshAll.
 */
package it.ixvoria.s3app.ui

private suspend fun refreshAllModels(viewModel: S3ViewModel) {
    viewModel.refreshAll()
}
