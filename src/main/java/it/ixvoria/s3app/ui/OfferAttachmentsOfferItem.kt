/*
 * Wraps an offer's detail rows in a titled DetailSection, used as one item of a lazy list.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientOffer

@Composable
internal fun LazyItemScope.OfferAttachmentsOfferItem(offer: ClientOffer) {
    DetailSection(title = "Offerta") {
        OfferAttachmentsOfferDetails(offer)
    }
}
