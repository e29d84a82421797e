/*
 * Stores its fixed title into the shared selected-title state when invoked, for example as a click
 * handler.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class SelectTitleAction(
    private val title: String,
    private val selectedTitle: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedTitle.value = title
    }

}
