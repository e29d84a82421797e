/*
 * Close action for the missing-credentials prompt. It force-clears focus, sets the shared flag to
 * false, and runs onClose last, after both steps are done.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class JpaFeriePermessiMissingCredentialsClose(
    private val focusManager: FocusManager,
    private val onClose: () -> Unit,
    private val showMissingCredentials: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus(force = true)
        setShowMissingCredentials(showMissingCredentials, false)
        onClose()
    }
}
