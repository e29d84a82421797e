/*
 * Places the edit button as a full-width lazy-list item. Its click runs an OpenTicketClickAction
 * built from the given scope, view model, ticket and context.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import it.ixvoria.s3app.data.Ticket

import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.EditItem(
    isOpening: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModel: S3ViewModel,
    ticket: Ticket,
    context: Context
) {
    Button(
        onClick = OpenTicketClickAction(scope, isOpening, viewModel, ticket, context),
        modifier = Modifier.fillMaxWidth(),
        enabled = !isOpening.value
    ) {
        EditButtonContent(isOpening)
    }
}
