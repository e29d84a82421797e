/*
 * Click handler that sets the shared showClientSelector flag to true and never resets it.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ClientSelectorOpener(
    private val showClientSelector: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClientSelector.value = true
    }
}
