/*
 * Replaces the shared selected-client state with the string it is handed, unchanged and
 * unvalidated.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientFilterUpdater(
    private val selectedClient: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        selectedClient.value = value
    }
}
