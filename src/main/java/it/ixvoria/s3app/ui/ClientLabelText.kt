/*
 * Composable text showing "Cliente: " followed by the draft's client label, which is looked up
 * against the view model's client list on every recomposition.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ClientLabelText(
    private val viewModel: S3ViewModel,
    private val draft: MutableState<RequestDraft>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            text = "Cliente: " + draft.value.clientLabel(viewModel.clients),
        )
    }
}
