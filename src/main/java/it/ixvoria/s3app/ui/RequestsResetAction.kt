/*
 * Puts the request search and filters back to their starting values when invoked: the search text
 * and the four selections become empty strings, and the mode becomes "open".
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class RequestsResetAction(
    private val searchText: MutableState<String>,
    private val requestMode: MutableState<String>,
    private val selectedOwner: MutableState<String>,
    private val selectedType: MutableState<String>,
    private val selectedCreator: MutableState<String>,
    private val selectedGroup: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        searchText.value = ""
        // The mode is set to "open" rather than cleared, unlike the other five fields.
        requestMode.value = "open"
        selectedOwner.value = ""
        selectedType.value = ""
        selectedCreator.value = ""
        selectedGroup.value = ""
    }
}
