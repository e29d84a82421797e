/*
 * Adds the client editor's five sections to a lazy list as separate items in display order, all
 * editing the same draft state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

fun LazyListScope.clientEditorItems(draft: MutableState<ClientDraft>) {
    item { AnagraficaItem(draft)(this) }
    item { ContactsSectionItem(draft)(this) }
    item { CommercialSectionItem(draft).run { invoke() } }
    item { ClassificationSection(draft) }
    item { NoteSection(draft) }
}
