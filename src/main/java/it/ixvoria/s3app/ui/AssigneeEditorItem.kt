/*
 * Renders a card for picking an assignee from a list of person options held in shared
 * MutableState. The caller owns the three states. This item reads the options and the loading
 * flag, and writes the chosen person back into selectedAssignee. ChoiceField works with ids, so a
 * picked id is matched again against the current option list to recover the full person.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.TwprojectPersonOption

internal class AssigneeEditorItem(
    private val selectedAssignee: MutableState<TwprojectPersonOption?>,
    private val assigneeOptions: MutableState<List<TwprojectPersonOption>>,
    private val isLoadingOptions: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        EditorCard {
            Text(
                "Assegnatario",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(10.dp))
            // With no selection, the current id equals the placeholder's key, so the placeholder
            // shows as chosen.
            val currentAssigneeId = selectedAssignee.value?.id ?: ""
            val assigneeChoices = (listOf(
                "" to "- Scegli -",
            ) + assigneeOptions.value.map { option -> option.id to option.name })
            // The callback is remembered without keys, so the same lambda survives recompositions.
            // It reads assigneeOptions.value when it is called, so it still sees a newer list.
            // Picking the placeholder, or an id no longer in the list, finds no match and sets the
            // selection to null.
            val onAssigneeSelected = remember {
                { selectedId: String ->
                    selectedAssignee.value = assigneeOptions.value.firstOrNull { option ->
                        option.id == selectedId
                    }
                }
            }
            ChoiceField(
                "Assegnatario",
                currentAssigneeId,
                assigneeChoices,
                onAssigneeSelected,
            )
            // The loading hint sits under the field without disabling it, so older options stay
            // selectable.
            if (isLoadingOptions.value) {
                Spacer(Modifier.height(6.dp))
                Text(
                    "Caricamento risorse...",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            val currentSelectedAssignee = selectedAssignee.value
            if (currentSelectedAssignee != null) {
                TwprojectSelectedValue("Selezionato: ${currentSelectedAssignee.name}")
            }
        }
    }
}
