/*
 * Sends the form's request through submitJpaFeriePermessi and turns the outcome into dialog state.
 * submit reads every form state when it is called, awaits the view model, reports the job id to
 * the optional listener, and then picks the success dialog, the invalid-credentials flag or the
 * error dialog. A thrown error goes through the same credentials-or-error split as a job that
 * failed. The MutableState objects are shared with the caller, so the screen that owns them sees
 * every write made here.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import java.util.concurrent.CancellationException

internal class JpaFeriePermessiSubmit(
    private val isSubmitting: MutableState<Boolean>,
    private val viewModel: S3ViewModel,
    private val tipoCommessa: MutableState<String>,
    private val tipoRichiesta: MutableState<String>,
    private val dal: MutableState<String>,
    private val al: MutableState<String>,
    private val descrizione: MutableState<String>,
    private val includeMorning: MutableState<Boolean>,
    private val mattinaDa: MutableState<String>,
    private val mattinaA: MutableState<String>,
    private val includeAfternoon: MutableState<Boolean>,
    private val pomeriggioDa: MutableState<String>,
    private val pomeriggioA: MutableState<String>,
    private val onAssistantJob: ((String) -> Unit)?,
    private val focusManager: FocusManager,
    private val successDialogMessage: MutableState<String?>,
    private val showInvalidCredentials: MutableState<Boolean>,
    private val errorDialogMessage: MutableState<String?>
) {
    /**
     * isSubmitting is true for the whole request and is reset on every path but cancellation.
     */
    suspend fun submit() {
        // Set before the suspending call, so it stays true for as long as the view model is
        // awaited.
        isSubmitting.value = true
        // Exceptions from the view model land in onFailure instead of escaping the launched
        // coroutine; cancellation (the screen left) is rethrown there, so it stops the coroutine.
        val result = runCatching {
            viewModel.submitJpaFeriePermessi(
                tipoCommessa = tipoCommessa.value,
                tipoRichiesta = tipoRichiesta.value,
                dal = dal.value,
                al = al.value,
                descrizione = descrizione.value,
                includeMorning = includeMorning.value,
                mattinaDa = mattinaDa.value,
                mattinaA = mattinaA.value,
                includeAfternoon = includeAfternoon.value,
                pomeriggioDa = pomeriggioDa.value,
                pomeriggioA = pomeriggioA.value
            )
        }
        result.onSuccess { job ->
            onAssistantJob?.invoke(job.id)
            // Either the success flag or a status of exactly "success" is enough; a blank
            // lastMessage is replaced by a fixed text in the dialog.
            if (job.success || job.status == "success") {
                showSuccess(focusManager, successDialogMessage, job.lastMessage.ifBlank { "Richiesta ferie inviata correttamente." })
            } else {
                // A job whose messages report the instance as started is treated as a success
                if (job.dialogMessages.any { it.contains("istanza avviata", ignoreCase = true) }) {
                    showSuccess(focusManager, successDialogMessage, job.lastMessage.ifBlank { "Richiesta ferie inviata correttamente." })
                } else {
                    // Fallback chain is errorMessage, then lastMessage, then a fixed text: for
                    // example an empty errorMessage with lastMessage "Timeout" gives "Timeout".
                    val errorMessage = job.errorMessage.ifBlank { job.lastMessage.ifBlank { "Impossibile inviare la richiesta" } }
                    // The match is a case-insensitive substring test, so any longer text that
                    // contains the phrase still sets the credentials flag and shows no error
                    // dialog.
                    if (errorMessage.contains("Credenziali JPA non valide", ignoreCase = true)) {
                        // Focus is dropped here directly because this branch sets a flag instead
                        // of calling showError.
                        focusManager.clearFocus(force = true)
                        showInvalidCredentials.value = true
                    } else {
                        showError(focusManager, errorDialogMessage, errorMessage)
                    }
                }
            }
        }.onFailure { error ->
            if (error is CancellationException) throw error
            // A throwable with no message falls back to the same fixed text used for a failed job.
            val errorMessage = error.message ?: "Impossibile inviare la richiesta"
            if (errorMessage.contains("Credenziali JPA non valide", ignoreCase = true)) {
                focusManager.clearFocus(force = true)
                showInvalidCredentials.value = true
            } else {
                showError(focusManager, errorDialogMessage, errorMessage)
            }
        }
        // Runs after both branches, because onSuccess and onFailure each return the result and
        // neither stops the method; only a rethrown cancellation skips this reset.
        isSubmitting.value = false
    }
}
