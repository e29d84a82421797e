/*
 * Fills a lazy column for the communication editor. The editing form is always added first, and a
 * history entry follows it only when an existing record is passed. Every other constructor
 * argument is handed straight to the form, so the form reads and writes the caller's own mutable
 * states.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.ClientCommunication

internal class ClientCommunicationEditorItems(
    private val record: ClientCommunication?,
    private val draft: MutableState<ClientCommunicationDraft>,
    private val userOptions: List<Pair<String, String>>,
    private val communicationTypeOptions: List<Pair<String, String>>,
    private val causaleOptions: List<Pair<String, String>>,
    private val showDatePicker: MutableState<Boolean>,
    private val showClientSelector: MutableState<Boolean>,
    private val viewModel: S3ViewModel,
    private val isLoadingOptions: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The form item is added before the history item, so it always sits at the top of the
        // column.
        lazyColumn.item(
            content = {
                CommunicationItem(
                    draftState = draft,
                    userOptions = userOptions,
                    communicationTypeOptions = communicationTypeOptions,
                    causaleOptions = causaleOptions,
                    showDatePickerState = showDatePicker,
                    showClientSelectorState = showClientSelector,
                    viewModel = viewModel,
                    isLoadingOptionsState = isLoadingOptions
                )
            }
        )

        // With a null record, the column holds only the form item.
        if (record != null) {
            lazyColumn.item(content = { HistoryItem(record) })
        }
    }
}
