/*
 * Sets the shared status-scope state to the fixed value "all" each time it is invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class StatusScopeAllAction(
    private val selectedStatusScope: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedStatusScope.value = "all"
    }
}
