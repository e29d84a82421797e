/*
 * Builds the header item of the requests list. It has three parts: a title row with a "Nuova"
 * button that calls onAdd, a single-line search field bound to searchText, and an AdaptiveGrid
 * holding the filter controls. The field shows searchText.value and sends edits to a
 * RequestsSearchChangeHandler built over that same state. The filter states, requestMode and
 * sourceRequests are passed unchanged to CommercialeRequestsFilters inside the grid.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.RequestRecord

class RequestsScreenItem(
    private val searchText: MutableState<String>,
    private val onAdd: () -> Unit,
    private val showAllRequests: MutableState<Boolean>,
    private val selectedOwner: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val selectedCreator: MutableState<String>,
    private val selectedGroup: MutableState<String>,
    private val requestMode: MutableState<String>,
    private val sourceRequests: List<RequestRecord>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            SectionTitle("Task")
            FilledTonalButton(onClick = onAdd) { Text("Nuova") }
        }
        Spacer(Modifier.height(12.dp))
        // Reading the value here ties this item to searchText, so any change to it redraws the
        // field. A RequestsResetAction setting it to "" is one such change.
        val text = searchText.value
        // Keyed on the state object, so one handler is kept across recompositions for the same
        // searchText.
        val onValueChange = remember(searchText) { RequestsSearchChangeHandler(searchText) }
        OutlinedTextField(
            value = text,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ricerca task") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true
        )
        Spacer(Modifier.height(10.dp))
        // Passes 280 dp as the minimum column width for the filter grid.
        AdaptiveGrid(
            minColumnWidth = 280.dp
        ) {
            CommercialeRequestsFilters(showAllRequests, selectedOwner, selectedType, selectedCreator, selectedGroup, requestMode, sourceRequests)
        }
    }
}
