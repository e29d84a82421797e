package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.TwprojectCreateTodoInput
import it.ixvoria.s3app.data.TwprojectPersonOption
import it.ixvoria.s3app.data.TwprojectTaskOption
import it.ixvoria.s3app.data.TwprojectTodo
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The state values are read inside the launched coroutine, not at construction, so each submit
 * sees the form as it is when the coroutine runs.
 */
internal class TwprojectTodoSubmitAction(
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val today: LocalDate,
    private val dateFormatter: DateTimeFormatter,
    private val todo: TwprojectTodo?,
    private val subjectState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val selectedProjectState: MutableState<TwprojectTaskOption?>,
    private val selectedAssigneeState: MutableState<TwprojectPersonOption?>,
    private val statusIdState: MutableState<Int>,
    private val gravityState: MutableState<String>,
    private val requesterState: MutableState<TwprojectPersonOption?>,
    private val dueDateState: MutableState<LocalDate?>,
    private val estimatedHoursState: MutableState<Int>,
    private val estimatedMinutesState: MutableState<Int>,
    private val signalledDateState: MutableState<LocalDate?>,
    private val costCenterState: MutableState<String>,
    private val startAMState: MutableState<String>,
    private val endAMState: MutableState<String>,
    private val startPMState: MutableState<String>,
    private val endPMState: MutableState<String>,
    private val errorDialogMessageState: MutableState<String?>,
    private val successDialogMessageState: MutableState<String?>,
    private val isSubmittingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        submit()
    }

    /**
     * Returns at once; validation, the view model call and the dialog updates all happen in the
     * coroutine launched on scope.
     */
    fun submit() {
        scope.launch {
            val validationError = validateTwprojectTodo(
                subject = subjectState.value,
                description = descriptionState.value,
                selectedProject = selectedProjectState.value,
                selectedAssignee = selectedAssigneeState.value,
                costCenter = costCenterState.value,
                requester = requesterState.value,
                today = today,
                dueDate = dueDateState.value,
                signalledDate = signalledDateState.value
            )
            // A validation failure only sets the error message and stops, so isSubmitting is never
            // raised and the view model is not called.
            if (validationError != null) {
                errorDialogMessageState.value = validationError
                return@launch
            }

            // The flag is raised before the try, so the finally below lowers it on every path that
            // gets this far.
            isSubmittingState.value = true
            try {
                // The !! reads assume validation passed only with project, assignee, requester and
                // both dates set; a null here throws, is caught below and shows as an error. Duration is
                // computed in Long to avoid Int overflow: 1 h 30 min gives (60 + 30) * 60 000 = 5
                // 400 000 ms.
                val input = TwprojectCreateTodoInput(
                    subject = subjectState.value,
                    description = descriptionState.value,
                    taskId = selectedProjectState.value!!.id.toInt(),
                    assigneeId = selectedAssigneeState.value!!.id.toInt(),
                    statusId = statusIdState.value,
                    gravity = gravityState.value,
                    assignedById = requesterState.value!!.id.toInt(),
                    shouldCloseByDate = dueDateState.value!!.format(dateFormatter),
                    // estimated hours and minutes converted to milliseconds
                    estimatedDurationMillis = (
                        (estimatedHoursState.value.toLong() * 60L) + estimatedMinutesState.value.toLong()
                        ) * 60_000L,
                    signalledOnDate = signalledDateState.value!!.format(dateFormatter),
                    customField1 = costCenterState.value,
                    customField2 = startAMState.value,
                    customField3 = endAMState.value,
                    customField4 = startPMState.value,
                    customField5 = endPMState.value
                )
                if (todo == null) {
                    viewModel.createTwprojectTodo(input)
                    successDialogMessageState.value = "To-Do creato correttamente."
                } else {
                    viewModel.updateTwprojectTodo(
                        id = todo.id,
                        input = input
                    )
                    successDialogMessageState.value = "To-Do aggiornato correttamente."
                }
            } catch (cancellation: CancellationException) {
                // Rethrowing lets cancellation end the coroutine normally instead of showing an
                // error dialog; the finally still clears the flag.
                throw cancellation
            } catch (error: Throwable) {
                // The exception's own message is shown when it has one; otherwise a fallback is
                // chosen by whether this was a create or an update.
                errorDialogMessageState.value = error.message
                    ?: if (todo == null) {
                        "Impossibile creare il To-Do Twproject."
                    } else {
                        "Impossibile aggiornare il To-Do Twproject."
                    }
            } finally {
                isSubmittingState.value = false
            }
        }
    }
}
