/*
 * Shows the client's business name as title text and falls back to the fixed label "Cliente" while
 * detailState holds null. Reading the state here makes the title recompose once the detail
 * arrives.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.ClientDetail

internal class ClientDetailTitle(
    private val detailState: MutableState<ClientDetail?>,
) {
    @Composable
    operator fun invoke(
    ) {
        Text(detailState.value?.businessName ?: "Cliente")
    }
}
