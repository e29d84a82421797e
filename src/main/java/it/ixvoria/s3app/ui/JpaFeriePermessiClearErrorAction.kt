/*
 * Action that clears the shared error message state by setting it to null.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiClearErrorAction(private val errorDialogMessage: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        setErrorDialogMessage(errorDialogMessage, null)
    }
}
