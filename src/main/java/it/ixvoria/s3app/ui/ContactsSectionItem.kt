/*
 * Wraps the contact fields in a DetailSection titled "Sede e contatti", building a new
 * ContactsSectionContent over the same draft state on each composition.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ContactsSectionItem(
    private val draft: MutableState<ClientDraft>,
) {
    @Composable operator fun invoke(item: LazyItemScope) = DetailSection(
        title = "Sede e contatti",
        content = { ContactsSectionContent(draft)() },
    )
}
