/*
 * Lays out the home function menu as a titled adaptive grid whose cells come from
 * HomeFunctionsContent. It forwards the user, the broadcast composer flag and both navigation
 * callbacks unchanged.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.AppUser

internal class HomeFunctionsItem(
    private val user: AppUser?,
    private val showBroadcastComposer: MutableState<Boolean>,
    private val onOpenSaleBookings: () -> Unit,
    private val onOpenJpaFeriePermessi: () -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SectionTitle("Menù funzioni")
        AdaptiveGrid(
            minColumnWidth = 260.dp,
            content = { HomeFunctionsContent(
                user,
                showBroadcastComposer,
                onOpenSaleBookings,
                onOpenJpaFeriePermessi
            )() }
        )
    }
}
