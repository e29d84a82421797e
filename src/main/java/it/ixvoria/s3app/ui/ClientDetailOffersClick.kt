/*
 * Captures a client detail and an offer status when built, and forwards both unchanged to
 * onOpenOffers on each call, even when the status is null.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientDetail

private class ClientDetailOffersClick(
    private val onOpenOffers: (ClientDetail, String?) -> Unit,
    private val current: ClientDetail,
    private val offerStatus: String?,
) : () -> Unit {
    override fun invoke() {
        onOpenOffers(current, offerStatus)
    }
}
