/*
 * A single-line search field shown as a lazy list item. It is bound both ways to the searchText
 * state, so every holder of that state sees each keystroke.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class ClientCommunicationsSearchItem(
    private val searchText: MutableState<String>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope
    ) {
        // Reading the state value here makes this item recompose whenever the text changes,
        // including changes made elsewhere.
        val text = searchText.value
        OutlinedTextField(
            value = text,
            onValueChange = { searchText.value = it },
            modifier = Modifier.fillMaxWidth(),
            enabled = true,
            readOnly = false,
            label = { Text("Cerca comunicazione") },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
            singleLine = true
        )
    }
}
