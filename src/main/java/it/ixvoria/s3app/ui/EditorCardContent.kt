/*
 * Lays out the to-do editor fields in a column, reading and writing four MutableState holders
 * owned by the caller. Each field's change handler is remembered per state object, so
 * recomposition reuses it until a different state is passed in. Status travels through its choice
 * field as text and is converted back to Int by its handler.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class EditorCardContent(
    private val statusId: MutableState<Int>,
    private val gravity: MutableState<String>,
    private val subject: MutableState<String>,
    private val description: MutableState<String>,
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = "Dati To-Do",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Status options are keyed by the id rendered as text, the same form as the value here, so
        // the handler's toInt turns the chosen key back into the id.
        ChoiceField(
            label = "Stato",
            value = statusId.value.toString(),
            options = twprojectTodoStatusChoices.map { it.id.toString() to it.label },
            onValueChange = remember(statusId) { StatusIdChangeHandler(statusId) },
        )
        // The colored label appears only when the current id matches a choice; an id with no match
        // shows nothing.
        twprojectTodoStatusChoices.firstOrNull { it.id == statusId.value }?.let { choice ->
            TwprojectColoredValue(text = choice.label, color = choice.color)
        }
        Spacer(modifier = Modifier.height(10.dp))
        ChoiceField(
            label = "Gravità",
            value = gravity.value,
            options = twprojectGravityChoices.map { it.id to it.label },
            onValueChange = remember(gravity) { GravityChangeHandler(gravity) },
        )
        twprojectGravityChoices.firstOrNull { it.id == gravity.value }?.let { choice ->
            TwprojectColoredValue(text = choice.label, color = choice.color)
        }
        Spacer(modifier = Modifier.height(10.dp))
        OutlinedTextField(
            value = subject.value,
            onValueChange = remember(subject) { SubjectChangeHandler(subject) },
            label = { Text("Oggetto") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Grows from three to eight visible lines as the description gets longer.
        OutlinedTextField(
            value = description.value,
            onValueChange = remember(description) { DescriptionChangeHandler(description) },
            label = { Text("Descrizione") },
            minLines = 3,
            maxLines = 8,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
