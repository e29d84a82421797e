/*
 * Text-change callback that copies each new search string, empty included, into the shared
 * searchText state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class RequestsSearchChangeHandler(
    private val searchText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(
        it: String,
    ) {
        searchText.value = it
    }
}
