/*
 * Composable history icon button that sets showHistory to true when tapped, labelled "Storico". It
 * is disabled while isJpaFeriePermessiSubmitting reports a submission in progress.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiHistoryAction(
    private val showHistory: MutableState<Boolean>,
    private val isSubmitting: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(receiver: RowScope) {
        IconButton(
            onClick = { setJpaFeriePermessiShowHistory(showHistory, true) },
            enabled = !isJpaFeriePermessiSubmitting(isSubmitting),
        ) {
            Icon(Icons.Default.History, contentDescription = "Storico")
        }
    }
}
