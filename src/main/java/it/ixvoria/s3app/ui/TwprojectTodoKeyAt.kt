package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.TwprojectTodo

internal class TwprojectTodoKeyAt(
    private val key: (TwprojectTodo) -> Any,
    private val items: List<TwprojectTodo>
) : (Int) -> Any {
    /**
     * Looks up the key of the item at index. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
