/*
 * Exposes the view model's broadcast sender as a suspend (title, body) -> String through a bound
 * reference to a wrapper's invoke.
 */
package it.ixvoria.s3app.ui

internal fun mainScreenSendBroadcastNotification(
    viewModel: S3ViewModel
): suspend (String, String) -> String = MainScreenSendBroadcastNotification(viewModel)::invoke

private class MainScreenSendBroadcastNotification(
    private val viewModel: S3ViewModel
) {
    suspend operator fun invoke(title: String, body: String): String =
        viewModel.sendBroadcastNotification(title, body)
}
