/*
 * Caps each note edit at 250 characters before storing it in shared state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class NoteInputHandler(
    private val note: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        note.value = value.take(250)
    }
}
