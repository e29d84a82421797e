/*
 * Acts as a no-argument callback that requests the summary keyed "clients-active".
 */
package it.ixvoria.s3app.ui

internal class OpenClientsActiveSummaryAction(
    private val onOpenSummary: (String) -> Unit
) : () -> Unit by {
    onOpenSummary("clients-active")
}
