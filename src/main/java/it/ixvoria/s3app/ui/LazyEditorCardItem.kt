/*
 * Renders the editor form as a lazy-list item by placing EditorCardContent inside EditorCard; it
 * passes along the caller's four state holders, so edits reach the caller's states directly.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LazyEditorCardItem(
    private val statusId: MutableState<Int>,
    private val gravity: MutableState<String>,
    private val subject: MutableState<String>,
    private val description: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        EditorCard {
            with(EditorCardContent(statusId, gravity, subject, description)) {
                Content()
            }
        }
    }
}
