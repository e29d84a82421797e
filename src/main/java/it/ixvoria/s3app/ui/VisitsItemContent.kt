/*
 * Draws the visit card at a given list index and wires a click to the edit callback for that
 * visit.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.VisitRecord

internal class VisitsItemContent(
    private val items: List<VisitRecord>,
    private val onEdit: (VisitRecord) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val visit = items[index]
        // Keyed on both callback and visit, so a different visit at this index gets a fresh
        // handler.
        CardItem(remember(onEdit, visit) { VisitEditAction(onEdit, visit) }) {
            VisitCardContent(visit).invoke()
        }
    }
}
