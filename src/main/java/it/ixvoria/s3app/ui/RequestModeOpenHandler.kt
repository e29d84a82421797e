/*
 * No-argument callback that sets the shared request mode state to the literal "open" whenever it
 * is invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class RequestModeOpenHandler(
    private val requestMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        requestMode.value = "open"
    }
}
