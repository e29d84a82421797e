/*
 * Acts as a no-argument callback that requests the summary keyed "tickets-closed".
 */
package it.ixvoria.s3app.ui

internal class OpenTicketsClosedSummaryAction(
    private val onOpenSummary: (String) -> Unit
) : () -> Unit by {
    onOpenSummary("tickets-closed")
}
