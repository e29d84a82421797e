package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TwprojectAttachment
import it.ixvoria.s3app.data.TwprojectComment
import it.ixvoria.s3app.data.TwprojectHistoryEntry
import it.ixvoria.s3app.data.TwprojectPersonOption
import it.ixvoria.s3app.data.TwprojectTaskOption
import it.ixvoria.s3app.data.TwprojectTodo
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to states and values supplied by the caller; it creates no state of its
 * own. Every row built below gets these same instances. today and dateFormatter are plain values,
 * passed only to ActionsSection.
 */
internal class TwprojectTodoEditorLazyContent(
    private val todo: TwprojectTodo?,
    private val statusId: MutableState<Int>,
    private val gravity: MutableState<String>,
    private val subject: MutableState<String>,
    private val description: MutableState<String>,
    private val projectQuery: MutableState<String>,
    private val selectedProject: MutableState<TwprojectTaskOption?>,
    private val isSearchingProjects: MutableState<Boolean>,
    private val projectOptions: MutableState<List<TwprojectTaskOption>>,
    private val selectedAssignee: MutableState<TwprojectPersonOption?>,
    private val assigneeOptions: MutableState<List<TwprojectPersonOption>>,
    private val isLoadingOptions: MutableState<Boolean>,
    private val estimatedHours: MutableState<Int>,
    private val estimatedMinutes: MutableState<Int>,
    private val dueDate: MutableState<LocalDate?>,
    private val showDueDatePicker: MutableState<Boolean>,
    private val signalledDate: MutableState<LocalDate?>,
    private val showSignalledDatePicker: MutableState<Boolean>,
    private val requester: MutableState<TwprojectPersonOption?>,
    private val costCenter: MutableState<String>,
    private val startAM: MutableState<String>,
    private val endAM: MutableState<String>,
    private val startPM: MutableState<String>,
    private val endPM: MutableState<String>,
    private val isLoadingDetails: MutableState<Boolean>,
    private val attachments: MutableState<List<TwprojectAttachment>>,
    private val commentText: MutableState<String>,
    private val comments: MutableState<List<TwprojectComment>>,
    private val commentCount: MutableState<Int>,
    private val isAddingComment: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val errorDialogMessage: MutableState<String?>,
    private val history: MutableState<List<TwprojectHistoryEntry>>,
    private val isSubmitting: MutableState<Boolean>,
    private val today: LocalDate,
    private val dateFormatter: DateTimeFormatter,
    private val successDialogMessage: MutableState<String?>,
    private val isDeleting: MutableState<Boolean>,
    private val showDeleteConfirmation: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    // Only registers item lambdas on the list scope. Each lambda runs when Compose composes that
    // row, so the states are read at that point, not when invoke is called.
    override fun invoke(lazyColumn: LazyListScope) {
        // A new LazyEditorCardItem is built each time this item composes, and Content is then
        // called with it as receiver.
        lazyColumn.item {
            with(LazyEditorCardItem(
                statusId = statusId,
                gravity = gravity,
                subject = subject,
                description = description,
            )) { Content() }
        }

        // Inside item, this is the item's LazyItemScope, and it is passed straight to the
        // ProjectEditorItem instance.
        lazyColumn.item {
            ProjectEditorItem(
                projectQuery = projectQuery,
                selectedProject = selectedProject,
                isSearchingProjects = isSearchingProjects,
                projectOptions = projectOptions,
            )(this)
        }

        // Receives the same isLoadingOptions state that is later passed to ActionsSection.
        lazyColumn.item {
            AssigneeEditorItem(
                selectedAssignee = selectedAssignee,
                assigneeOptions = assigneeOptions,
                isLoadingOptions = isLoadingOptions,
            )(this)
        }

        // Both date values and their picker-visibility flags are passed here, and dueDate and
        // signalledDate are passed again to ActionsSection.
        lazyColumn.item {
            EffortAndDatesSection(
                estimatedHours = estimatedHours,
                estimatedMinutes = estimatedMinutes,
                dueDate = dueDate,
                showDueDatePicker = showDueDatePicker,
                signalledDate = signalledDate,
                showSignalledDatePicker = showSignalledDatePicker,
            )
        }

        // Same pattern as the first card: build the helper, then call Content with it as receiver.
        lazyColumn.item {
            with(RequesterEditorItem(requester = requester)) { Content() }
        }

        // The five custom-field states given here are the same instances passed to ActionsSection.
        lazyColumn.item {
            with(CustomFieldsItem(
                costCenter = costCenter,
                startAM = startAM,
                endAM = endAM,
                startPM = startPM,
                endPM = endPM,
            )) { Content() }
        }

        if (todo != null) {
            lazyColumn.item {
                AttachmentsSection(
                    isLoadingDetails = isLoadingDetails,
                    attachments = attachments,
                )
            }

            lazyColumn.item {
                CommentsSection(
                    commentText = commentText,
                    comments = comments,
                    commentCount = commentCount,
                    isAddingComment = isAddingComment,
                    scope = scope,
                    viewModel = viewModel,
                    todo = todo,
                    errorDialogMessage = errorDialogMessage,
                )
            }

            // HistoryContent is wrapped in EditorCard at this level and shares isLoadingDetails
            // with the attachments row.
            lazyColumn.item {
                EditorCard {
                    HistoryContent(
                        isLoadingDetails = isLoadingDetails,
                        history = history,
                    )
                }
            }
        }

        lazyColumn.item {
            ActionsSection(
                isSubmitting = isSubmitting,
                isLoadingOptions = isLoadingOptions,
                isLoadingDetails = isLoadingDetails,
                scope = scope,
                today = today,
                dateFormatter = dateFormatter,
                todo = todo,
                viewModel = viewModel,
                subject = subject,
                description = description,
                selectedProject = selectedProject,
                selectedAssignee = selectedAssignee,
                costCenter = costCenter,
                requester = requester,
                dueDate = dueDate,
                signalledDate = signalledDate,
                errorDialogMessage = errorDialogMessage,
                statusId = statusId,
                gravity = gravity,
                estimatedHours = estimatedHours,
                estimatedMinutes = estimatedMinutes,
                startAM = startAM,
                endAM = endAM,
                startPM = startPM,
                endPM = endPM,
                successDialogMessage = successDialogMessage,
            )
        }

        if (todo != null) {
            lazyColumn.item {
                DeleteSection(
                    isDeleting = isDeleting,
                    isSubmitting = isSubmitting,
                    isLoadingDetails = isLoadingDetails,
                    showDeleteConfirmation = showDeleteConfirmation,
                )
            }
        }
    }
}
