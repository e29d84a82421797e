/*
 * Wraps the pager's current page in a lambda that reads it anew on each call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.pager.PagerState

internal fun currentPageGetter(pagerState: PagerState): () -> Int {
    return { pagerState.currentPage }
}
