/*
 * Renders the address and contact fields of one ClientDetail: a heading, plain DetailRows for the
 * address parts, and ActionRows for phone, fax, email, PEC and website. Each ActionRow also gets a
 * button label and an action object built from the same Context and ClientDetail, so one row can
 * both show a value and offer to call, write to or open it.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail

internal class ContactsDetailContent(
    private val current: ClientDetail,
    private val context: Context
) {

    /**
     * This emits its children straight into the caller's content lambda, so the caller's layout
     * arranges them.
     */
    @Composable
    operator fun invoke() {
                Text("Sede e contatti", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.height(8.dp))
                DetailRow("Indirizzo", current.address, Icons.Filled.OpenInBrowser)
                DetailRow("CAP", current.zipCode, Icons.Filled.Description)
                DetailRow("Localita", current.city, Icons.Filled.OpenInBrowser)
                DetailRow("Provincia", current.province, Icons.Filled.Description)
                DetailRow("Nazione", current.nation, Icons.Filled.Description)
                // A new action object is built for each row on every recomposition. Each one holds
                // the Context and the whole ClientDetail, not only the value shown.
                ActionRow("Telefono", current.phone, Icons.Filled.Phone, "Chiama", ClientDetailPhoneAction(context, current))
                // Fax reuses the phone icon and the "Chiama" label, and its own action class
                // decides what tapping does.
                ActionRow("Fax", current.fax, Icons.Filled.Phone, "Chiama", ClientDetailFaxAction(context, current))
                ActionRow("Email", current.email, Icons.Filled.Email, "Scrivi", ClientDetailEmailAction(context, current))
                ActionRow("Email 2", current.email2, Icons.Filled.Email, "Scrivi", ClientDetailEmail2Action(context, current))
                ActionRow("PEC", current.pec, Icons.Filled.Email, "Scrivi", ClientDetailPecAction(context, current))
                ActionRow("Email spedizione", current.shippingEmail, Icons.Filled.Email, "Scrivi", ClientDetailShippingEmailAction(context, current))
                ActionRow("PEC spedizione", current.shippingPec, Icons.Filled.Email, "Scrivi", ClientDetailShippingPecAction(context, current))
                ActionRow("Sito web", current.website, Icons.Filled.OpenInBrowser, "Apri", ClientDetailWebsiteAction(context, current))
    }
}
