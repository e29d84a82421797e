/*
 * Renders EmptyState as a lazy list item with the current load error text, or an empty string when
 * the error is null.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class RequestsEmptyItem(
    private val loadError: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyState(loadError.value ?: "")
    }
}
