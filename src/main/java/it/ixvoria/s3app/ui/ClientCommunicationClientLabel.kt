package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ClientCommunicationClientLabel(
    private val viewModel: S3ViewModel,
    private val draft: MutableState<ClientCommunicationDraft>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Matches draft.azienda against client ids. If several clients share an id, the first in
        // list order is shown.
        val selectedClient = viewModel.clients.firstOrNull { it.id == draft.value.azienda }
        // Unknown client: show the raw code, or a prompt when nothing is selected yet
        val label = selectedClient?.businessName ?: draft.value.azienda.ifBlank { "Seleziona cliente" }
        Text("Cliente: $label")
    }
}
