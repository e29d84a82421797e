/*
 * Acts as a no-argument callback that requests the summary keyed "clients-offers".
 */
package it.ixvoria.s3app.ui

internal class OpenClientsOffersSummaryAction(
    private val onOpenSummary: (String) -> Unit
) : () -> Unit by {
    onOpenSummary("clients-offers")
}
