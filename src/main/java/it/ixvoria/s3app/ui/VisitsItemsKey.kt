/*
 * Turns a per-visit key function into a lookup by index over the same list.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.VisitRecord

internal class VisitsItemsKey(
    private val key: (VisitRecord) -> Any,
    private val items: List<VisitRecord>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
