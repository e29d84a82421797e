/*
 * Wraps a login call on the view model with stored username and password.
 */
package it.ixvoria.s3app.ui

import kotlinx.coroutines.CoroutineScope

internal class S3AppRootLoginTask(
    private val viewModel: S3ViewModel,
    private val username: String,
    private val password: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.login(username, password)
    }
}
