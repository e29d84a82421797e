/*
 * Shows three cards built from dashboardSummary: the open count, the closed count, and the average
 * resolution time formatted by formatHours. Because the counts are read from
 * dashboardSummary.value, replacing the summary recomposes the cards. Only the first two cards
 * have click handlers; they write "open" or "closed" into the status scope holder the caller
 * supplied.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.TrendingUp
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.WorkOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import it.ixvoria.s3app.data.TicketSummary

// Summary cards; tapping "Aperti" / "Chiusi" switches the status scope.
@Composable
internal fun SummaryCardsItem(
    selectedStatusScope: MutableState<String>,
    dashboardSummary: MutableState<TicketSummary>
) {
    AdaptiveGrid {
        // The click lambda is remembered per holder, so each recomposition reuses it unless a
        // different selectedStatusScope is passed.
        SummaryCard(
            "Aperti",
            dashboardSummary.value.openCount.toString(),
            Icons.Filled.WorkOutline,
            S3Palette.teal,
            onClick = remember(selectedStatusScope) { { selectedStatusScope.value = "open" } }
        )
        SummaryCard(
            "Chiusi",
            dashboardSummary.value.closedCount.toString(),
            Icons.Filled.CheckCircle,
            S3Palette.gold,
            onClick = remember(selectedStatusScope) { { selectedStatusScope.value = "closed" } }
        )
        // No onClick is given, so whether this card responds to taps depends on SummaryCard's
        // default.
        SummaryCard(
            "Tempo medio",
            formatHours(dashboardSummary.value.avgResolutionHours),
            Icons.AutoMirrored.Filled.TrendingUp,
            S3Palette.warm
        )
    }
}
