/*
 * Text-field change handler that copies each new value unchanged into the caller's twprojectApiKey
 * state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class TwprojectApiKeyChanged(
    private val twprojectApiKey: MutableState<String>
): (String) -> Unit {
    override fun invoke(it: String) {
        twprojectApiKey.value = it
    }
}
