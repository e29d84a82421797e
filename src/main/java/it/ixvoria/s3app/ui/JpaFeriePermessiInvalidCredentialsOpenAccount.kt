/*
 * Leaves the invalid-credentials notice for the account screen by forcing focus off, hiding the
 * notice and then calling onOpenAccount. This runs in the same order as the close path.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class JpaFeriePermessiInvalidCredentialsOpenAccount(
    private val focusManager: FocusManager,
    private val onOpenAccount: () -> Unit,
    private val showInvalidCredentials: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus(force = true)
        setJpaFeriePermessiShowInvalidCredentials(showInvalidCredentials, false)
        onOpenAccount()
    }
}
