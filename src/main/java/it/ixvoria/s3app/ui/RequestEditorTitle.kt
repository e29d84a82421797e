/*
 * Editor heading: a draft whose id is null counts as a new task and shows "Nuovo task", and any
 * other draft shows "Modifica task".
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class RequestEditorTitle(
    private val draft: MutableState<RequestDraft>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (draft.value.id == null) "Nuovo task" else "Modifica task",
        )
    }
}
