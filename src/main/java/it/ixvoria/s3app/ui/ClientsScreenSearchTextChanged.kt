/*
 * Forwards each changed search text, unaltered, with the held state to setSearchText.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientsScreenSearchTextChanged(
    private val searchText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        setSearchText(searchText, text)
    }
}
