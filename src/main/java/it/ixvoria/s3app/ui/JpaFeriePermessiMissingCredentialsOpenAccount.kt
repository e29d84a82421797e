/*
 * Open-account action for the missing-credentials prompt. It force-clears focus, sets the shared
 * flag to false, and calls onOpenAccount last.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class JpaFeriePermessiMissingCredentialsOpenAccount(
    private val focusManager: FocusManager,
    private val onOpenAccount: () -> Unit,
    private val showMissingCredentials: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus(force = true)
        setShowMissingCredentials(showMissingCredentials, false)
        onOpenAccount()
    }
}
