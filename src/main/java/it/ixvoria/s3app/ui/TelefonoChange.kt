package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class TelefonoChange(
    private val draftState: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val current = draftState.value
        // Copying replaces the whole draft; only tel differs from the current one.
        draftState.value = current.copy(tel = value)
    }
}
