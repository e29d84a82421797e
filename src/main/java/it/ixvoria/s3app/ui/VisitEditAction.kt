/*
 * Binds one visit to an edit callback, giving a no-argument click handler that passes that visit
 * on.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.VisitRecord

internal class VisitEditAction(
    private val onEdit: (VisitRecord) -> Unit,
    private val visit: VisitRecord,
) : () -> Unit {
    override fun invoke() {
        onEdit(visit)
    }
}
