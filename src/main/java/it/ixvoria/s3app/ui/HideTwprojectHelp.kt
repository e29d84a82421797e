/*
 * Click handler that hides the TWProject help by writing false into the shared flag state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class HideTwprojectHelp(
    private val showTwprojectHelp: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTwprojectHelp.value = false
    }
}
