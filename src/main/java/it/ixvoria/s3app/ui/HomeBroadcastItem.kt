/*
 * Renders the home section that shows the latest broadcast communications from the portal
 * overview. Picking a card in the carousel stores that communication in the shared
 * selectedBroadcast state, so whoever reads that state can react to the choice.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.BroadcastCommunication
import it.ixvoria.s3app.data.PortalOverview

internal class HomeBroadcastItem(
    private val overview: PortalOverview,
    private val selectedBroadcast: MutableState<BroadcastCommunication?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SectionTitle("Ultime comunicazioni")
        // At most the first three communications are shown: a list of five shows items 0–2, and an
        // empty list passes an empty list. The setter lambda is remembered per state object, so it
        // stays the same instance across recompositions.
        HomeBroadcastCarousel(
            overview.broadcastCommunications.take(3),
            remember(selectedBroadcast) { { selectedBroadcast.value = it } }
        )
    }
}
