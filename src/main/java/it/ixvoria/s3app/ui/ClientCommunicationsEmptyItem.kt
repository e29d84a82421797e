/*
 * Placeholder item for an empty communications list; its message depends on whether a search query
 * is active.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ClientCommunicationsEmptyItem(
    private val query: String
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        // A whitespace-only query such as "  " counts as no search, so the "none present" text is
        // shown rather than "none found".
        EmptyState(
            if (query.isBlank()) "Nessuna comunicazione presente." else "Nessuna comunicazione trovata."
        )
    }
}
