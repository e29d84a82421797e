package it.ixvoria.s3app.ui

import android.content.Context

import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.Ticket
import java.util.concurrent.CancellationException

// Opens the ticket URL in a Custom Tab, reporting any failure through the view model.
internal suspend fun openTicketInBrowser(
    isOpening: MutableState<Boolean>,
    viewModel: S3ViewModel,
    ticket: Ticket,
    context: Context
) {
    // Raised first, so the edit button disables and shows its spinner for the whole attempt.
    isOpening.value = true
    runCatching {
        val url = viewModel.makeTicketUrl(ticket)
        CustomTabsIntent.Builder().setShowTitle(true).build().launchUrl(context, url)
    }.onFailure { cause ->
        // Cancellation (the screen left) stops the coroutine and shows no error.
        if (cause is CancellationException) throw cause
        viewModel.showError(cause.message ?: "Impossibile aprire il ticket.")
    }
    // runCatching keeps other failures from escaping, so this reset runs after errors too.
    isOpening.value = false
}
