/*
 * Turns a click into a coroutine: each invocation launches openTicketInBrowser in the given scope,
 * so the click handler returns at once while the suspend work runs separately.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.Ticket

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenTicketClickAction(
    private val scope: CoroutineScope,
    private val isOpening: MutableState<Boolean>,
    private val viewModel: S3ViewModel,
    private val ticket: Ticket,
    private val context: Context
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            openTicketInBrowser(isOpening, viewModel, ticket, context)
        }
    }
}
