/*
 * Builds the shortcut cards in the home function menu, each wired to a small action object that
 * either sets shared state or calls a navigation callback. The broadcast card depends on user
 * permissions, while the other two cards always appear. The order is broadcast, then room
 * bookings, then leave and permits.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Today
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import it.ixvoria.s3app.data.AppUser

internal class HomeFunctionsContent(
    private val user: AppUser?,
    private val showBroadcastComposer: MutableState<Boolean>,
    private val onOpenSaleBookings: () -> Unit,
    private val onOpenJpaFeriePermessi: () -> Unit
) {
    @Composable
    operator fun invoke() {
        // A null user, or one whose canSendBroadcastNotification is false, gets only the two fixed
        // cards. This smart cast works because user is a private val.
        if (user != null && user.canSendBroadcastNotification) {
            ShortcutCard(
                title = "Comunicazione a tutti",
                subtitle = "Invia un messaggio push",
                icon = Icons.Filled.SupportAgent,
                accent = S3Palette.priorityGreen,
                modifier = Modifier.fillMaxWidth(),
                onClick = remember(showBroadcastComposer) { OpenBroadcastComposerAction(showBroadcastComposer) }
            )
        }
        ShortcutCard(
            title = "Prenotazione Sale",
            subtitle = "Calendario sale riunioni",
            icon = saleBookingIcon,
            accent = S3Palette.priorityBlue,
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(onOpenSaleBookings) { OpenSaleBookingsAction(onOpenSaleBookings) }
        )
        ShortcutCard(
            title = "Gestione Ferie e Permessi",
            subtitle = "Ferie, ROL e permessi JPA",
            icon = Icons.Filled.Today,
            accent = S3Palette.warm,
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(onOpenJpaFeriePermessi) { OpenJpaFeriePermessiAction(onOpenJpaFeriePermessi) }
        )
    }
}
