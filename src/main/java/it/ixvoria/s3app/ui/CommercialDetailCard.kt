/*
 * Wraps the commercial details of one client in a DetailCard so that a lazy list item can show
 * them.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientDetail

internal class CommercialDetailCard(
    private val current: ClientDetail
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        DetailCard {
            CommercialDetailContent(current).invoke()
        }
    }
}
