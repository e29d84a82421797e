/*
 * Callback object that passes null for the held error-message state to setErrorDialogMessage.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClearErrorDialogMessage(
    private val errorDialogMessage: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        setErrorDialogMessage(errorDialogMessage, null)
    }
}
