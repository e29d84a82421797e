/*
 * Renders the start-project card at the given index inside a lazy list item; an invalid index
 * throws.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.TwprojectStartProject

@Composable
fun LazyItemScope.TwprojectStartProjectItemContent(items: List<TwprojectStartProject>, index: Int) {
    TwprojectStartProjectCard(items[index])
}
