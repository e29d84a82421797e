/*
 * Draws the top of the visits list: a row with the section title on the left and a "+" add button
 * pushed to the far right, then a full-width single-line search field. The field reads and writes
 * the shared searchText state, so anything else reading that state sees each edit.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class VisitsHeaderItem(
    private val searchText: MutableState<String>,
    private val onAdd: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SectionTitle("Visite")
            FilledTonalButton(onClick = onAdd) { Text("+") }
        }
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = searchText.value,
            onValueChange = remember(searchText) { VisitsSearchTextChange(searchText) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Cerca per azienda o venditore") },
            leadingIcon = { Text("Q") },
            singleLine = true,
        )
    }
}
