/*
 * Clears focus through the FocusManager, then calls send on the assistant session.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.focus.FocusManager

/**
 * Can be passed wherever a () -> Unit callback is expected.
 */
internal class AssistantSendAction(
    private val focus: FocusManager,
    private val session: NativeAssistantSession,
) : () -> Unit {
    override fun invoke() {
        focus.clearFocus()
        session.send()
    }
}
