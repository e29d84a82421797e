package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.TwprojectTodo

private class TwprojectTodoContentTypeAt(
    private val contentType: (TwprojectTodo) -> Any?,
    private val items: List<TwprojectTodo>
) : (Int) -> Any? {
    /**
     * Looks up the content type of the item at index. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
