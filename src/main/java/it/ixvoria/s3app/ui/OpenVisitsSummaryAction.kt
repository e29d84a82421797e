/*
 * Acts as a no-argument callback that requests the summary keyed "visits".
 */
package it.ixvoria.s3app.ui

internal class OpenVisitsSummaryAction(
    private val onOpenSummary: (String) -> Unit
) : () -> Unit by {
    onOpenSummary("visits")
}
