/*
 * A key function that returns null for every item, so no key is supplied.
 */
package it.ixvoria.s3app.ui

private object TwprojectStartProjectItemsDefaultKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
