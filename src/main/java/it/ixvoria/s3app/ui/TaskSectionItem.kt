/*
 * Adds one lazy-list item where a request draft's task type, status, project and subject are
 * edited. Each edit replaces draft.value with a copy that changes one field, so the other fields
 * stay as they were and readers of the state recompose. The status choice appears only once the
 * draft has an id, and project selection is handed off by raising showClientSelector.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal fun LazyListScope.taskSection(
    typeOptions: List<Pair<String, String>>,
    draft: MutableState<RequestDraft>,
    statusOptions: List<Pair<String, String>>,
    showClientSelector: MutableState<Boolean>,
    viewModel: S3ViewModel
) {
    item {
        DetailSection("Task") {
            ChoiceField(
                label = "Tipo task",
                value = draft.value.typeCode,
                options = typeOptions,
                onValueChange = { value -> draft.value = draft.value.copy(typeCode = value) }
            )
            // The status can only be changed on an already saved request
            if (draft.value.id != null) {
                ChoiceField(
                    label = "Stato",
                    value = draft.value.status,
                    options = statusOptions,
                    onValueChange = { value -> draft.value = draft.value.copy(status = value) }
                )
            }
            // Clicking only raises the selector flag; the chosen project reaches this button
            // through draft.value.clientIdName.
            Button(
                onClick = { showClientSelector.value = true },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label comes from viewModel.getProgettoNameById on the stored clientIdName,
                // and it is looked up again each time this button content recomposes.
                val projectName = viewModel.getProgettoNameById(draft.value.clientIdName)
                Column {
                    Text("Progetto selezionato", style = MaterialTheme.typography.labelSmall)
                    Text(projectName, maxLines = 1)
                }
            }
            // Edits reach objectName by the same copy that objectNameUpdate performs, without
            // calling that function.
            InputField(
                label = "Oggetto",
                value = draft.value.objectName,
                onValueChange = { value -> draft.value = draft.value.copy(objectName = value) },
                minLines = 2,
                maxLines = 4
            )
        }
    }
}
