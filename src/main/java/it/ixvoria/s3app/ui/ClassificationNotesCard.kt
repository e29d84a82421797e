/*
 * Renders ClassificationNotesContent for one client inside a DetailCard, invoked as a lazy list
 * item with its item scope.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientDetail

/**
 * Wraps the classification and notes block in a DetailCard.
 */
internal class ClassificationNotesCard(
    private val current: ClientDetail
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        DetailCard {
            ClassificationNotesContent(current).invoke()
        }
    }
}
