/*
 * Shows three summary cards in an adaptive grid: the total number of start projects, how many
 * count as active, and how many count as suspended. Each figure is recomputed from
 * startProjects.value on every composition.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Today
import androidx.compose.material.icons.filled.WorkOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TwprojectStartProject

@Composable
fun LazyItemScope.TwprojectStartProjectsItem(startProjects: MutableState<List<TwprojectStartProject>>) {
    AdaptiveGrid {
        SummaryCard(
            title = "Progetti",
            value = startProjects.value.size.toString(),
            icon = Icons.Filled.WorkOutline,
            color = S3Palette.teal
        )
        // Counts the projects for which isTwprojectActive(status, statusLabel) holds; for example,
        // five projects with two matching show 2.
        SummaryCard(
            title = "Attivi",
            value = startProjects.value.count { isTwprojectActive(it.status, it.statusLabel) }.toString(),
            icon = Icons.Filled.CheckCircle,
            color = S3Palette.priorityGreen
        )
        // This count is independent of Attivi, so a project matching neither check appears only in
        // the Progetti total.
        SummaryCard(
            title = "Sospesi",
            value = startProjects.value.count { isTwprojectSuspended(it.status, it.statusLabel) }.toString(),
            icon = Icons.Filled.Today,
            color = S3Palette.gold
        )
    }
}
