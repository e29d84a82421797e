/*
 * Shows the label that userLabelForSaleCode produces for one participant code, looked up against
 * the given user list.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.PortalUser

internal class SaleBookingEditorParticipantLabel(
    private val code: String,
    private val users: List<PortalUser>
) {
    @Composable
    fun Content() {
        Text(userLabelForSaleCode(code, users))
    }
}
