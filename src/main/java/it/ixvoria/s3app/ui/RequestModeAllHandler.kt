/*
 * No-argument callback that sets the shared request mode state to the literal "all" whenever it is
 * invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class RequestModeAllHandler(
    private val requestMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        requestMode.value = "all"
    }
}
