/*
 * Renders three icon buttons that pass the client detail held in the shared detailState to the
 * edit, offers and attachments callbacks. Each click reads detailState when tapped, so it sends
 * whatever detail is stored at that moment. offerStatus is forwarded unchanged with the detail to
 * the offers callback.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.ClientDetail

// Top bar actions; each one is enabled only once the client detail is available.
internal class ClientDetailActions(
    private val onEdit: (ClientDetail) -> Unit,
    private val onOpenOffers: (ClientDetail, String?) -> Unit,
    private val offerStatus: String?,
    private val onOpenAttachments: (ClientDetail) -> Unit,
    private val detailState: MutableState<ClientDetail?>,
) {
    /**
     * Reading detailState.value during composition subscribes these buttons to the state, so they
     * recompose and become enabled once a detail is stored.
     */
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        // The null-safe let keeps the callback from firing if the state is still null, even though
        // the button is already disabled in that case.
        IconButton(
            onClick = {
                detailState.value?.let(onEdit)
            },
            enabled = detailState.value != null,
            content = { Icon(Icons.Default.Edit, "Modifica") },
        )
        IconButton(
            onClick = {
                detailState.value?.let { onOpenOffers(it, offerStatus) }
            },
            enabled = detailState.value != null,
            content = { Icon(Icons.Default.ReceiptLong, "Offerte") },
        )
        IconButton(
            onClick = {
                detailState.value?.let(onOpenAttachments)
            },
            enabled = detailState.value != null,
            content = { Icon(Icons.Default.AttachFile, "Allegati") },
        )
    }
}
