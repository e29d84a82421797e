package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.TwprojectTodo

@Composable
fun LazyItemScope.TwprojectTodoItemContent(
    items: List<TwprojectTodo>,
    index: Int,
    onOpenTodo: (TwprojectTodo) -> Unit
) {
    val todo = items[index]
    val onClick = remember(onOpenTodo, todo) {
        object : () -> Unit {
            override fun invoke() {
                onOpenTodo(todo)
            }
        }
    }
    TwprojectTodoCard(todo = todo, onClick = onClick)
}
