/*
 * Groups the two note inputs under a DetailSection titled "Note".
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun NoteSection(draft: MutableState<ClientDraft>) {
    DetailSection(title = "Note") {
        NoteFields(draft)
    }
}
