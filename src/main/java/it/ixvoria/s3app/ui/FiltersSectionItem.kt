/*
 * Builds the filters card of the tickets list, where every control reads and writes MutableState
 * holders owned by the caller, so a change made here reaches any other code that reads those same
 * holders. Typed text goes through SearchTextUpdater, the filter controls get the holders through
 * TicketsScreenFilterContent, and the reset button runs ClearFiltersAction. The reset receives
 * seven holders; selectedYear is not among them. selectedAssignee and currentYear come in as plain
 * values and are only passed on.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.TicketFilterOption
import it.ixvoria.s3app.data.TicketFilterOptions

// "Filtri" section of the tickets list: search field, filter grid and reset button.
@Composable
internal fun FiltersSectionItem(
    searchText: MutableState<String>,
    selectedStatus: MutableState<String>,
    selectedStatusScope: MutableState<String>,
    selectedPriority: MutableState<String>,
    selectedArea: MutableState<String>,
    selectedClient: MutableState<String>,
    selectedAssigneeOverride: MutableState<String?>,
    selectedYear: MutableState<Int>,
    filterOptions: TicketFilterOptions,
    selectedAssignee: String,
    assigneeOptions: List<TicketFilterOption>,
    currentYear: Int
) {
    SectionTitle("Filtri")
    CardItem {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The field is controlled: it always displays searchText.value, so typed input shows
            // up only once SearchTextUpdater writes it back. The handler is remembered per
            // state object and rebuilt only when a different MutableState is passed in.
            OutlinedTextField(
                value = searchText.value,
                onValueChange = remember(searchText) { SearchTextUpdater(searchText) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Cerca") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true
            )
            // The grid is given a 280.dp minimum column width; the filter controls are laid out
            // inside it.
            AdaptiveGrid(minColumnWidth = 280.dp) {
                // Arguments are positional and in a different order from this function's
                // parameters, with selectedYear first and selectedStatusScope last, so any change
                // to TicketsScreenFilterContent's signature has to be matched here. The holders
                // themselves are passed, not their values, so the controls can write selections
                // back.
                TicketsScreenFilterContent(
                    selectedYear,
                    filterOptions,
                    selectedStatus,
                    selectedPriority,
                    selectedArea,
                    selectedClient,
                    selectedAssignee,
                    assigneeOptions,
                    selectedAssigneeOverride,
                    currentYear,
                    selectedStatusScope
                )
            }
            // Keying remember on all seven holders keeps the same click handler across
            // recompositions. It is rebuilt only when the caller passes a different state object,
            // not when a value inside one changes.
            FilledTonalButton(
                onClick = remember(
                    selectedStatus,
                    selectedStatusScope,
                    selectedPriority,
                    selectedArea,
                    selectedClient,
                    selectedAssigneeOverride,
                    searchText
                ) {
                    // The result of ClearFiltersAction is used directly as the click handler, so
                    // calling ClearFiltersAction only builds the handler and nothing is reset
                    // until the button is pressed.
                    ClearFiltersAction(
                        selectedStatus,
                        selectedStatusScope,
                        selectedPriority,
                        selectedArea,
                        selectedClient,
                        selectedAssigneeOverride,
                        searchText
                    )
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Reimposta filtri")
            }
        }
    }
}
