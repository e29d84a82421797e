/*
 * Turns a per-project key function into an index lookup by applying it to items[index];
 * out-of-range indexes throw.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.TwprojectStartProject

internal class TwprojectStartProjectKeyAt(
    private val key: (TwprojectStartProject) -> Any,
    private val items: List<TwprojectStartProject>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
