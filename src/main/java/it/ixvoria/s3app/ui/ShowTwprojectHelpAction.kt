/*
 * Sets the caller's showTwprojectHelp state to true on each call and never resets it.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class ShowTwprojectHelpAction(
    private val showTwprojectHelp: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        showTwprojectHelp.value = true
    }
}
