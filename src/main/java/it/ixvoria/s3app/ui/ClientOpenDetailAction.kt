/*
 * Adapts a client-detail callback into a no-argument click handler that passes the client with the
 * offer status read when clicked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.ClientRecord

internal class ClientOpenDetailAction(
    private val onOpenDetail: (ClientRecord, String) -> Unit,
    private val client: ClientRecord,
    private val selectedOfferStatus: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onOpenDetail(client, selectedOfferStatus.value)
    }
}
