/*
 * Wraps a fixed client detail and, when invoked as a no-argument function, passes that same detail
 * to onOpenAttachments.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientDetail

private class ClientDetailAttachmentsClick(
    private val onOpenAttachments: (ClientDetail) -> Unit,
    private val current: ClientDetail,
) : () -> Unit {
    override fun invoke() {
        onOpenAttachments(current)
    }
}
