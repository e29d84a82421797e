/*
 * Lays out the ticket filter controls: a year dropdown, a row of three status-scope chips, then
 * dropdowns for status, priority, area, client and assignee. Each control reads a caller-owned
 * MutableState and writes back through a small updater object created inside remember keyed on
 * that state. The same callback instance is therefore reused across recompositions until the state
 * object itself changes. The assignee dropdown is the exception: it displays a plain
 * selectedAssignee value but writes only to the override state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.TicketFilterOption
import it.ixvoria.s3app.data.TicketFilterOptions

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TicketsScreenFilterContent(
    selectedYear: MutableState<Int>,
    filterOptions: TicketFilterOptions,
    selectedStatus: MutableState<String>,
    selectedPriority: MutableState<String>,
    selectedArea: MutableState<String>,
    selectedClient: MutableState<String>,
    selectedAssignee: String,
    assigneeOptions: List<TicketFilterOption>,
    selectedAssigneeOverride: MutableState<String?>,
    currentYear: Int,
    selectedStatusScope: MutableState<String>
) {
    // Year 0 is passed as an empty value, the same form ClearFiltersAction gives the string
    // filters.
    val selectedYearValue =
        if (selectedYear.value == 0) "" else selectedYear.value.toString()
    // With currentYear Y the options run Y, Y-1 down to Y-6, seven entries newest first; every
    // offset differs, so distinct drops none.
    FilterDropdown(
        label = "Anno",
        value = selectedYearValue,
        // Current year and the six years before it
        options = (0..6)
            .map { yearOffset -> currentYear - yearOffset }
            .distinct()
            .map { year -> TicketFilterOption(code = year.toString(), label = year.toString()) },
        allOptionLabel = "Tutti gli anni",
        onValueChange = remember(selectedYear) { YearFilterUpdater(selectedYear) }
    )
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Selection compares against the literals "open", "closed" and "all", so a scope holding
        // any other string highlights no chip.
        FilterChip(
            selected = selectedStatusScope.value == "open",
            onClick = remember(selectedStatusScope) { StatusScopeOpenAction(selectedStatusScope) },
            label = { Text("Aperti") }
        )
        FilterChip(
            selected = selectedStatusScope.value == "closed",
            onClick = remember(selectedStatusScope) { StatusScopeClosedAction(selectedStatusScope) },
            label = { Text("Chiusi") }
        )
        FilterChip(
            selected = selectedStatusScope.value == "all",
            onClick = remember(selectedStatusScope) { StatusScopeAllAction(selectedStatusScope) },
            label = { Text("Tutti") }
        )
    }
    FilterDropdown(
        label = "Stato",
        value = selectedStatus.value,
        options = filterOptions.statuses,
        allOptionLabel = "Tutti gli stati",
        onValueChange = remember(selectedStatus) { StatusFilterUpdater(selectedStatus) }
    )
    FilterDropdown(
        label = "Priorita",
        value = selectedPriority.value,
        options = filterOptions.priorities,
        allOptionLabel = "Tutte le priorita",
        onValueChange = remember(selectedPriority) { PriorityFilterUpdater(selectedPriority) }
    )
    FilterDropdown(
        label = "Area",
        value = selectedArea.value,
        options = filterOptions.areas,
        allOptionLabel = "Tutte le aree",
        onValueChange = remember(selectedArea) { AreaFilterUpdater(selectedArea) }
    )
    FilterDropdown(
        label = "Cliente",
        value = selectedClient.value,
        options = filterOptions.clients,
        allOptionLabel = "Tutti i clienti",
        onValueChange = remember(selectedClient) { ClientFilterUpdater(selectedClient) }
    )
    // The shown value is the selectedAssignee parameter rather than the override state this
    // dropdown writes to, so what it displays depends on how the caller derives that parameter.
    FilterDropdown(
        label = "Risorsa",
        value = selectedAssignee,
        options = assigneeOptions,
        allOptionLabel = "Tutte le risorse",
        onValueChange = remember(selectedAssigneeOverride) {
            AssigneeOverrideFilterUpdater(
                selectedAssigneeOverride
            )
        }
    )
}
