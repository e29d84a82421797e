/*
 * Adapts a per-project content-type function to an index lookup by reading items[index]; an
 * out-of-range index throws.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.TwprojectStartProject

private class TwprojectStartProjectContentTypeAt(
    private val contentType: (TwprojectStartProject) -> Any?,
    private val items: List<TwprojectStartProject>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
