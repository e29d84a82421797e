/*
 * Shows one user menu entry as the user's code and name joined by a spaced hyphen.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.PortalUser

internal class SaleBookingEditorUserMenuItemLabel(private val user: PortalUser) {
    @Composable
    fun Content() {
        Text("${user.code} - ${user.name}")
    }
}
