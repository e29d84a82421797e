/*
 * Renders the commercial and administrative fields of one ClientDetail as a bold heading, an 8 dp
 * gap and then one DetailRow per field. Each row has a fixed Italian label and an icon.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail

internal class CommercialDetailContent(
    private val current: ClientDetail
) {

    /**
     * This has no layout of its own. The heading, spacer and rows are emitted into the caller's
     * content lambda, which here is the one given to DetailCard, so that lambda's layout decides
     * how they are arranged.
     */
    @Composable
    operator fun invoke() {
                Text("Commerciale e amministrazione", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.height(8.dp))
                // The rows appear in this fixed order. How an empty or null code is shown is left
                // to DetailRow.
                DetailRow("ERP", current.erpCode, Icons.Filled.Description)
                DetailRow("Agente", current.agentCode, Icons.Filled.Person)
                DetailRow("Sub agente", current.subAgentCode, Icons.Filled.Person)
                DetailRow("Pagamento", current.paymentCode, Icons.Filled.Description)
                DetailRow("Listino", current.priceListCode, Icons.Filled.Description)
                DetailRow("Partita IVA", current.vatNumber, Icons.Filled.Description)
                DetailRow("Codice fiscale", current.taxCode, Icons.Filled.Description)
                DetailRow("IBAN", current.iban, Icons.Filled.Description)
    }
}
