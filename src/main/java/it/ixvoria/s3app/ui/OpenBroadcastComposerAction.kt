/*
 * Acts as a no-argument callback that opens the broadcast composer by setting the shared flag.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class OpenBroadcastComposerAction(
    private val showBroadcastComposer: MutableState<Boolean>
) : () -> Unit by {
    showBroadcastComposer.value = true
}
