/*
 * Acts as a no-argument callback that requests the summary keyed "requests-mine".
 */
package it.ixvoria.s3app.ui

internal class OpenRequestsMineSummaryAction(
    private val onOpenSummary: (String) -> Unit
) : () -> Unit by {
    onOpenSummary("requests-mine")
}
