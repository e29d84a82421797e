/*
 * Top-bar actions for the communications screen: a refresh button and an add button. Refresh
 * launches onRefresh in the given scope and drives the isRefreshing flag. While the call runs,
 * that flag both disables the button and swaps its icon for a spinner.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ClientCommunicationsScreenActions(
    private val onAdd: () -> Unit,
    private val scope: CoroutineScope,
    private val onRefresh: suspend () -> Unit,
    private val isRefreshing: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        IconButton(
            onClick = {
                scope.launch {
                    // The flag is set before the suspend call so that recomposition disables the
                    // button and shows the spinner, which blocks a second refresh from starting.
                    isRefreshing.value = true
                    onRefresh()
                    // The flag is cleared after onRefresh returns, which re-enables the button and
                    // restores the refresh icon.
                    isRefreshing.value = false
                }
            },
            enabled = !isRefreshing.value,
            content = {
                // Spinner while a refresh is running, refresh icon otherwise
                if (isRefreshing.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp
                    )
                } else {
                    Icon(Icons.Filled.Refresh, contentDescription = "Aggiorna")
                }
            }
        )

        // The add button stays enabled at all times, including during a refresh.
        IconButton(
            onClick = onAdd,
            enabled = true,
            content = { Icon(Icons.Filled.Add, contentDescription = "Nuova comunicazione") }
        )
    }
}
