/*
 * Copies each string it is handed into the shared search-text state, unchanged and unfiltered.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SearchTextUpdater(
    private val searchText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchText.value = it
    }
}
