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
 * Keeps no state of its own: every choice is written straight into the caller's MutableState
 * holders.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun CommercialeRequestsFilters(
    showAllRequests: MutableState<Boolean>,
    selectedOwner: MutableState<String>,
    selectedType: MutableState<String>,
    selectedCreator: MutableState<String>,
    selectedGroup: MutableState<String>,
    requestMode: MutableState<String>,
    sourceRequests: List<RequestRecord>
) {
    // Only the key "all" sets showAllRequests true; any other key selects "mine".
    RequiredFilterDropdown(
        label = "Richieste",
        value = if (showAllRequests.value) "all" else "mine",
        options = listOf(
            TicketFilterOption("mine", "In carico a me"),
            TicketFilterOption("all", "Tutte le richieste")
        ),
        onValueChange = { value -> showAllRequests.value = value == "all" }
    )

    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The chips work as one single choice over requestMode. Tapping the selected chip keeps it
        // selected, and a requestMode outside these four keys highlights no chip.
        FilterChip(
            selected = requestMode.value == "open",
            onClick = { requestMode.value = "open" },
            label = { Text("Aperte") }
        )
        FilterChip(
            selected = requestMode.value == "closed",
            onClick = { requestMode.value = "closed" },
            label = { Text("Chiuse") }
        )
        FilterChip(
            selected = requestMode.value == "overdue",
            onClick = { requestMode.value = "overdue" },
            label = { Text("Scadute") }
        )
        FilterChip(
            selected = requestMode.value == "all",
            onClick = { requestMode.value = "all" },
            label = { Text("Tutte richieste") }
        )
    }

    // Each property reference is passed twice, so an option's key and its shown label are the same
    // raw field value. The current selection is passed in along with the records.
    FilterDropdown(
        label = "In carico a",
        value = selectedOwner.value,
        options = requestOptions(sourceRequests, selectedOwner.value, RequestRecord::ownerStaffId, RequestRecord::ownerStaffId, includeEmpty = true),
        allOptionLabel = "Tutte le risorse",
        onValueChange = { selectedOwner.value = it }
    )
    FilterDropdown(
        label = "Tipo",
        value = selectedType.value,
        options = requestOptions(sourceRequests, selectedType.value, RequestRecord::ticketType, RequestRecord::ticketType),
        allOptionLabel = "Tutti i tipi",
        onValueChange = { selectedType.value = it }
    )
    // Like the owner list, this passes includeEmpty = true; the type and group lists do not.
    FilterDropdown(
        label = "Inserita da",
        value = selectedCreator.value,
        options = requestOptions(sourceRequests, selectedCreator.value, RequestRecord::createdBy, RequestRecord::createdBy, includeEmpty = true),
        allOptionLabel = "Tutti",
        onValueChange = { selectedCreator.value = it }
    )
    FilterDropdown(
        label = "Gruppo",
        value = selectedGroup.value,
        options = requestOptions(sourceRequests, selectedGroup.value, RequestRecord::associatedGroup, RequestRecord::associatedGroup),
        allOptionLabel = "Tutti i gruppi",
        onValueChange = { selectedGroup.value = it }
    )
}
