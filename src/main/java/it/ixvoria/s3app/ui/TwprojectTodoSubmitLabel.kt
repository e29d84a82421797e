package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TwprojectTodo

internal class TwprojectTodoSubmitLabel(
    private val todo: TwprojectTodo?,
    private val isSubmittingState: MutableState<Boolean>
) {
    @Composable
    fun RowScope.Label() {
        // The label depends on both create or edit mode and whether a submit is in progress.
        Text(
            if (isSubmittingState.value) {
                if (todo == null) "Creazione..." else "Salvataggio..."
            } else {
                if (todo == null) "Crea To-Do" else "Salva modifiche"
            }
        )
    }
}
