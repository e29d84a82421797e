/*
 * Sets the shared status-scope state to the fixed value "open" each time it is invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class StatusScopeOpenAction(
    private val selectedStatusScope: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedStatusScope.value = "open"
    }
}
