/*
 * Draws the start-projects section title. It adds an empty-state message only when loading has
 * finished and the list is empty.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TwprojectStartProject

@Composable
fun LazyItemScope.TwprojectStartProjectsHeader(
    isLoadingStartProjects: MutableState<Boolean>,
    startProjects: MutableState<List<TwprojectStartProject>>
) {
    SectionTitle("Progetti START")
    // While loading is still true, an empty list shows only the title and no message.
    if (!isLoadingStartProjects.value && startProjects.value.isEmpty()) {
        EmptyState("Nessun progetto START disponibile.")
    }
}
