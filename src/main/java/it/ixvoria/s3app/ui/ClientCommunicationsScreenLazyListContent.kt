/*
 * Builds the list rows as a callable object that can be passed where a LazyListScope builder is
 * expected. The loading flag and list are read each time it runs.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import it.ixvoria.s3app.data.ClientCommunication

// List content: search header first, then a loading item, an empty state or one card per communication.
internal class ClientCommunicationsScreenLazyListContent(
    private val communications: List<ClientCommunication>,
    private val searchText: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val query: String,
    private val onEdit: (ClientCommunication) -> Unit,
    private val onOpenAttachments: (ClientCommunication) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item {
            ClientCommunicationsSearchItem(searchText)(this)
        }

        // Loading is checked before emptiness, so an empty list that is still loading shows the
        // loader, not the empty state.
        if (isLoading.value) {
            scope.item {
                ClientCommunicationsScreenLoading()
            }
        } else if (communications.isEmpty()) {
            scope.item {
                ClientCommunicationsEmptyItem(query)(this)
            }
        } else {
            // Rows are keyed by id, so each row's state follows its communication when the list
            // reorders; two communications sharing an id would give a duplicate key.
            scope.items(communications, key = { it.id }) { communication ->
                val onEditAction = remember(onEdit, communication) {
                    { onEdit(communication) }
                }
                // Remembering each lambda keyed on callback and item keeps one instance across
                // recompositions until either changes.
                val onOpenAttachmentsAction = remember(onOpenAttachments, communication) {
                    { onOpenAttachments(communication) }
                }
                ClientCommunicationCard(
                    communication = communication,
                    onEdit = onEditAction,
                    onOpenAttachments = onOpenAttachmentsAction,
                )
            }
        }
    }
}
