/*
 * Returns null for every item, so no content type is set.
 */
package it.ixvoria.s3app.ui

internal object VisitsItemsNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
