/*
 * Closes the invalid-credentials notice by forcing focus off any field, hiding the notice and then
 * calling onClose. onClose therefore runs after the notice state is cleared.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class JpaFeriePermessiInvalidCredentialsClose(
    private val focusManager: FocusManager,
    private val onClose: () -> Unit,
    private val showInvalidCredentials: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // force = true clears focus even when the focused element would otherwise keep it.
        focusManager.clearFocus(force = true)
        setJpaFeriePermessiShowInvalidCredentials(showInvalidCredentials, false)
        onClose()
    }
}
