/*
 * Fills the request editor's lazy column by appending its sections in a fixed order: task details,
 * due date, assignment, note and notifications. All sections share one draft state, so an edit in
 * any of them updates the same RequestDraft. The two flag states let sections open the client
 * selector and the date picker.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class RequestEditorLazyContent(
    private val typeOptions: List<Pair<String, String>>,
    private val draftState: MutableState<RequestDraft>,
    private val statusOptions: List<Pair<String, String>>,
    private val showClientSelectorState: MutableState<Boolean>,
    private val viewModel: S3ViewModel,
    private val showDatePickerState: MutableState<Boolean>,
    private val userOptions: List<Pair<String, String>>,
    private val groupOptions: List<Pair<String, String>>
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.taskSection(
            typeOptions = typeOptions,
            draft = draftState,
            statusOptions = statusOptions,
            showClientSelector = showClientSelectorState,
            viewModel = viewModel
        )
        lazyColumn.dueDateSection(
            draft = draftState,
            showDatePicker = showDatePickerState
        )
        // The assignment, note and notification items are built fresh on each call, and each
        // renders into the same list scope.
        with(AssignmentItem(
            userOptions = userOptions,
            draft = draftState,
            groupOptions = groupOptions
        )) { lazyColumn.render() }
        with(NoteItem(draft = draftState)) { lazyColumn.render() }
        with(NotificationItem(draft = draftState)) { lazyColumn.render() }
    }
}
