/*
 * Turns a per-visit content-type function into a lookup by index; the index must be valid for
 * items.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.VisitRecord

internal class VisitsItemsContentType(
    private val contentType: (VisitRecord) -> Any?,
    private val items: List<VisitRecord>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
