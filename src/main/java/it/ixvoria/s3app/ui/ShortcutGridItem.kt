/*
 * Renders the home shortcut area as a grid of four tappable cards, each with a title, subtitle,
 * icon and accent colour. The caller supplies four navigation callbacks at construction. Invoking
 * the composable inside a lazy list item lays the cards out with AdaptiveGrid and sends each
 * card's click straight to one callback. The class keeps no state of its own.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Stores only the click callbacks; all labels, icons and colours are fixed in invoke.
 */
internal class ShortcutGridItem(
    private val onOpenClients: () -> Unit,
    private val onOpenRequests: () -> Unit,
    private val onOpenVisits: () -> Unit,
    private val onOpenCommunications: () -> Unit,
) {
    /**
     * Takes the item scope as a parameter so it can be called from a lazy list item block.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        with(lazyItemScope) {
            // minColumnWidth is passed as 260 dp, and each card fills the width of its cell.
            AdaptiveGrid(minColumnWidth = 260.dp) {
                // Cards appear in this order; Clienti and Comunicazioni share the teal accent.
                ShortcutCard(
                    title = "Clienti",
                    subtitle = "Anagrafiche e offerte",
                    icon = Icons.Filled.People,
                    accent = S3Palette.teal,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onOpenClients,
                )
                // A click on the Task card goes to onOpenRequests.
                ShortcutCard(
                    title = "Task",
                    subtitle = "Aperti e archiviati",
                    icon = Icons.Filled.Description,
                    accent = S3Palette.warm,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onOpenRequests,
                )
                ShortcutCard(
                    title = "Visite",
                    subtitle = "Storico e nuovi esiti",
                    icon = Icons.Filled.CalendarMonth,
                    accent = S3Palette.gold,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onOpenVisits,
                )
                ShortcutCard(
                    title = "Comunicazioni",
                    subtitle = "Storico e comunicazioni clienti",
                    icon = Icons.Filled.Email,
                    accent = S3Palette.teal,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = onOpenCommunications,
                )
            }
        }
    }
}
