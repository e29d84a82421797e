/*
 * String callback that replaces the shared draft with a copy whose codCli holds the given value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientEditorCodCliUpdate(
    private val draftDelegate: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        draftDelegate.value = draftDelegate.value.copy(codCli = value)
    }
}
