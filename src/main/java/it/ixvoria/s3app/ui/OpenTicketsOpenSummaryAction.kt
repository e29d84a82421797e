/*
 * Acts as a no-argument callback that requests the summary keyed "tickets-open".
 */
package it.ixvoria.s3app.ui

internal class OpenTicketsOpenSummaryAction(
    private val onOpenSummary: (String) -> Unit
) : () -> Unit by {
    onOpenSummary("tickets-open")
}
