/*
 * Wraps the shared requester editor content in an EditorCard as a lazy list item.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TwprojectPersonOption

/**
 * The caller owns the requester state, and a null value is passed through unchanged.
 */
internal class RequesterEditorItem(
    private val requester: MutableState<TwprojectPersonOption?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        EditorCard {
            RequesterEditorCardContent(requester)
        }
    }
}
