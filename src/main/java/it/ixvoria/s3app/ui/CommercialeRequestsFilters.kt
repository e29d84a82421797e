/*
 * Renders the filter controls for a list of requests, writing each choice straight into
 * MutableState holders owned by the caller, which reads them back to filter its list. A required
 * dropdown sets the mine/all flag, a row of chips sets requestMode to one of four string keys, and
 * four optional dropdowns build their options from sourceRequests through requestsOptions with a
 * pair of code and label selectors each. Nothing is kept locally, so every change recomposes the
 * caller with the new value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.RequestRecord
import it.ixvoria.s3app.data.TicketFilterOption

/**
 * FlowRow is marked with ExperimentalLayoutApi, so the opt-in is needed for this function to
 * compile without warnings.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CommercialeRequestsFilters(
    showAllRequests: MutableState<Boolean>,
    selectedOwner: MutableState<String>,
    selectedType: MutableState<String>,
    selectedCreator: MutableState<String>,
    selectedGroup: MutableState<String>,
    requestMode: MutableState<String>,
    sourceRequests: List<RequestRecord>
) {
    // The boolean state is shown through the string keys "mine" and "all"; any key other than
    // "all" sets it to false, so choosing "mine" stores false.
    RequiredFilterDropdown(
        label = "Richieste",
        value = if (showAllRequests.value) "all" else "mine",
        options = listOf(
            TicketFilterOption("mine", "In carico a me"),
            TicketFilterOption("all", "Tutte le richieste")
        ),
        onValueChange = { value -> showAllRequests.value = value == "all" }
    )

    // Chips wrap onto further rows when the width runs short, with 8dp gaps both across and
    // between rows.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each chip is selected only on an exact string match, so if requestMode holds any key
        // other than the four shown, no chip appears selected.
        FilterChip(
            selected = requestMode.value == "open",
            onClick = RequestModeOpenHandler(requestMode),
            label = { Text("Aperte") }
        )
        FilterChip(
            selected = requestMode.value == "closed",
            onClick = RequestModeClosedHandler(requestMode),
            label = { Text("Chiuse") }
        )
        FilterChip(
            selected = requestMode.value == "overdue",
            onClick = RequestModeOverdueHandler(requestMode),
            label = { Text("Scadute") }
        )
        FilterChip(
            selected = requestMode.value == "all",
            onClick = RequestModeAllHandler(requestMode),
            label = { Text("Tutte richieste") }
        )
    }

    // Each option's key is a record's code and its shown label the matching name. The current
    // selection is passed in along with the records.
    FilterDropdown(
        label = "In carico a",
        value = selectedOwner.value,
        options = requestsOptions(sourceRequests, selectedOwner.value, RequestOwnerCodeSelector, RequestOwnerSelector, includeMissingCodeAsLabel = true),
        allOptionLabel = "Tutte le risorse",
        onValueChange = { selectedOwner.value = it }
    )
    // This call omits includeMissingCodeAsLabel, so it takes that parameter's default value.
    FilterDropdown(
        label = "Tipo",
        value = selectedType.value,
        options = requestsOptions(sourceRequests, selectedType.value, RequestTypeCodeSelector, RequestTypeDescriptionSelector),
        allOptionLabel = "Tutti i tipi",
        onValueChange = { selectedType.value = it }
    )
    // Like the owner list, this passes includeMissingCodeAsLabel = true; the type and group lists do not.
    FilterDropdown(
        label = "Inserita da",
        value = selectedCreator.value,
        options = requestsOptions(sourceRequests, selectedCreator.value, RequestCreatorCodeSelector, RequestCreatorSelector, includeMissingCodeAsLabel = true),
        allOptionLabel = "Tutti",
        onValueChange = { selectedCreator.value = it }
    )
    // The chosen group code is stored as the raw option key.
    FilterDropdown(
        label = "Gruppo",
        value = selectedGroup.value,
        options = requestsOptions(sourceRequests, selectedGroup.value, RequestGroupCodeSelector, RequestGroupNameSelector),
        allOptionLabel = "Tutti i gruppi",
        onValueChange = { selectedGroup.value = it }
    )
}
