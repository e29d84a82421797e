/*
 * Renders one dropdown menu item per available user; each click builds an action over the shared
 * participants and menu-expanded states.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.PortalUser

internal class DropdownUserItems(
    private val availableUsers: List<PortalUser>,
    private val participants: MutableState<List<String>>,
    private val participantMenuExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        availableUsers.forEach { user ->
            val onClick = remember(participants, user) {
                { SaleBookingEditorAddParticipantAction(user, participants, participantMenuExpanded)() }
            }
            DropdownMenuItem(
                text = { SaleBookingEditorUserMenuItemLabel(user).Content() },
                onClick = onClick
            )
        }
    }
}
