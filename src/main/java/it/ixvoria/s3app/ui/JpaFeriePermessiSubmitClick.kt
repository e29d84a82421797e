/*
 * Checks the form when it is clicked and starts one submission coroutine only when every check
 * passes. The checks run in a fixed order and the first failure ends the click: missing
 * credentials, a blank commessa, then two rules that apply only when tipoRichiesta is "A". Old
 * dialog messages and focus are cleared first, so a stale success or error is not left next to a
 * new outcome. The request itself is handed to JpaFeriePermessiSubmit, which gets the same state
 * objects.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit, so an instance can be passed anywhere a plain click callback is expected.
 */
internal class JpaFeriePermessiSubmitClick(
    private val focusManager: FocusManager,
    private val viewModel: S3ViewModel,
    private val scope: CoroutineScope,
    private val errorDialogMessage: MutableState<String?>,
    private val successDialogMessage: MutableState<String?>,
    private val showMissingCredentials: MutableState<Boolean>,
    private val tipoCommessa: MutableState<String>,
    private val tipoRichiesta: MutableState<String>,
    private val descrizione: MutableState<String>,
    private val includeMorning: MutableState<Boolean>,
    private val includeAfternoon: MutableState<Boolean>,
    private val isSubmitting: MutableState<Boolean>,
    private val dal: MutableState<String>,
    private val al: MutableState<String>,
    private val mattinaDa: MutableState<String>,
    private val mattinaA: MutableState<String>,
    private val pomeriggioDa: MutableState<String>,
    private val pomeriggioA: MutableState<String>,
    private val onAssistantJob: ((String) -> Unit)?,
    private val showInvalidCredentials: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        errorDialogMessage.value = null
        successDialogMessage.value = null
        focusManager.clearFocus(force = true)
        // Checked first: without credentials, no form error is shown, whatever the fields hold.
        if (!viewModel.hasJpaCredentials()) {
            showMissingCredentials.value = true
            return
        }
        if (tipoCommessa.value.isBlank()) {
            showError(focusManager, errorDialogMessage, "Seleziona una commessa")
            return
        }
        // The description is required only for "A"; any other type may be sent with an empty one.
        if (tipoRichiesta.value == "A" && descrizione.value.trim().isBlank()) {
            showError(focusManager, errorDialogMessage, "La descrizione è obbligatoria quando Tipo Richiesta è A")
            return
        }
        // For "A", at least one time band must be on; other types skip this rule, so "B" with both
        // bands off still goes through.
        if (tipoRichiesta.value == "A" && !includeMorning.value && !includeAfternoon.value) {
            showError(focusManager, errorDialogMessage, "Seleziona almeno una fascia tra mattina e pomeriggio")
            return
        }

        // Only the request is asynchronous; the checks above run before launch, so a failed check
        // never starts a coroutine.
        scope.launch {
            JpaFeriePermessiSubmit(
                isSubmitting,
                viewModel,
                tipoCommessa,
                tipoRichiesta,
                dal,
                al,
                descrizione,
                includeMorning,
                mattinaDa,
                mattinaA,
                includeAfternoon,
                pomeriggioDa,
                pomeriggioA,
                onAssistantJob,
                focusManager,
                successDialogMessage,
                showInvalidCredentials,
                errorDialogMessage
            ).submit()
        }
    }
}
