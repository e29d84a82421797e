/*
 * Wraps resetting the home ticket scope to null as a () -> Unit over the given state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun mainScreenClearTicketScopeAction(
    homeTicketScope: MutableState<String?>
): () -> Unit = MainScreenClearTicketScopeAction(homeTicketScope)

private class MainScreenClearTicketScopeAction(
    private val homeTicketScope: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        mainScreenSetHomeTicketScope(homeTicketScope, scope = null)
    }
}
