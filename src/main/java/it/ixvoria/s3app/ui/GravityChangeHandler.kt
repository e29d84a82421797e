/*
 * Writes each selected gravity option key straight into the shared gravity state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class GravityChangeHandler(
    private val gravity: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        gravity.value = value
    }
}
