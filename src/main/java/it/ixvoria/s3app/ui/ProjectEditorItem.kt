/*
 * Renders a project search card with a text field for the shared query, a status line and a button
 * for each current project option. The query, selection, searching flag and option list are
 * MutableState objects owned by the caller. Edits and clicks are handed to ProjectQueryChange and
 * ProjectOptionClick, which receive the states they may change. The status line is chosen first by
 * trimmed query length, then by the searching flag, then by whether the option list is empty.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.TwprojectTaskOption

internal class ProjectEditorItem(
    private val projectQuery: MutableState<String>,
    private val selectedProject: MutableState<TwprojectTaskOption?>,
    private val isSearchingProjects: MutableState<Boolean>,
    private val projectOptions: MutableState<List<TwprojectTaskOption>>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        EditorCard {
            Text(
                "Progetto",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(10.dp))
            // The callback is keyed on the projectQuery state object, not its text, so typing
            // reuses the same callback. A new one is built only if the caller passes a different
            // state.
            val onProjectQueryChange = remember(projectQuery) {
                ProjectQueryChange(
                    projectQuery,
                    selectedProject,
                )
            }
            OutlinedTextField(
                projectQuery.value,
                onProjectQueryChange,
                modifier = Modifier.fillMaxWidth(),
                label = projectQueryLabel,
                singleLine = true,
            )
            Spacer(Modifier.height(6.dp))
            // Trimming means surrounding spaces don't count. For example, " ab " trims to length 2
            // and shows the hint, while "abc" moves on. In that branch, a message appears only
            // while searching or when the list is empty.
            if (projectQuery.value.trim().length < 3) {
                Text(
                    "Usa almeno 3 lettere.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                if (isSearchingProjects.value) {
                    Text(
                        "Ricerca progetti...",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                } else {
                    if (projectOptions.value.isEmpty()) {
                        Text(
                            "Nessun progetto trovato.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // The buttons follow projectOptions whichever status message is above them. The
            // remember call runs inside the loop, so it is tied to the item's position. Keying it
            // on the option rebuilds the click handler when a different option lands at the same
            // index.
            projectOptions.value.forEach { option ->
                val onProjectOptionClick = remember(
                    option,
                    projectQuery,
                ) {
                    ProjectOptionClick(
                        option,
                        selectedProject,
                        projectQuery,
                        projectOptions,
                    )
                }
                TextButton(
                    onProjectOptionClick,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    ProjectOptionLabel(option)
                }
            }
            // The value is read once into a local so the null check smart-casts and the shown name
            // comes from the same read.
            val currentSelectedProject = selectedProject.value
            if (currentSelectedProject != null) {
                TwprojectSelectedValue("Selezionato: ${currentSelectedProject.name}")
            }
        }
    }
}
