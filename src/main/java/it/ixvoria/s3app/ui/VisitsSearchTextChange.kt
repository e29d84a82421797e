/*
 * Writes each new search-field value straight into the shared state, replacing the previous text.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class VisitsSearchTextChange(
    private val searchText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        searchText.value = value
    }
}
