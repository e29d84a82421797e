/*
 * Click handler that starts viewModel.checkForUpdate(true) in a coroutine on the given scope, so
 * the click returns at once.
 */
package it.ixvoria.s3app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckForUpdateClick(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.checkForUpdate(true)
        }
    }
}
