/*
 * Maps each visit to its id, for use as a key value.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.VisitRecord

internal object VisitKeySelector : (VisitRecord) -> Any {
    override fun invoke(visit: VisitRecord): Any = visit.id
}
