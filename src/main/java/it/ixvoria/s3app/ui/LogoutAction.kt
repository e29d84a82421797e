/*
 * Click handler that starts the view model's logout in the given coroutine scope, so invoke
 * returns at once and cancelling the scope cancels the logout.
 */
package it.ixvoria.s3app.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LogoutAction(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            viewModel.logout()
        }
    }
}
