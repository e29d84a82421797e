/*
 * Wraps resetForm as a no-argument callback, so callers can reset the form with one plain invoke.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import java.time.format.DateTimeFormatter

/**
 * Every holder is a caller-owned MutableState passed by reference, so any write resetForm makes
 * lands in the same state the form rows read.
 */
internal class JpaFeriePermessiResetFormAction(
    private val italianDateFormatter: DateTimeFormatter,
    private val tipoCommessa: MutableState<String>,
    private val tipoRichiesta: MutableState<String>,
    private val dal: MutableState<String>,
    private val al: MutableState<String>,
    private val descrizione: MutableState<String>,
    private val includeMorning: MutableState<Boolean>,
    private val includeAfternoon: MutableState<Boolean>,
    private val mattinaDa: MutableState<String>,
    private val mattinaA: MutableState<String>,
    private val pomeriggioDa: MutableState<String>,
    private val pomeriggioA: MutableState<String>,
    private val errorDialogMessage: MutableState<String?>,
    private val successDialogMessage: MutableState<String?>,
    private val isSubmitting: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Arguments are passed by name. Adding or reordering resetForm's parameters therefore cannot
     * silently swap same-typed holders such as dal and al, or mattinaDa and mattinaA.
     */
    override fun invoke() {
        resetForm(
            italianDateFormatter = italianDateFormatter,
            tipoCommessa = tipoCommessa,
            tipoRichiesta = tipoRichiesta,
            dal = dal,
            al = al,
            descrizione = descrizione,
            includeMorning = includeMorning,
            includeAfternoon = includeAfternoon,
            mattinaDa = mattinaDa,
            mattinaA = mattinaA,
            pomeriggioDa = pomeriggioDa,
            pomeriggioA = pomeriggioA,
            errorDialogMessage = errorDialogMessage,
            successDialogMessage = successDialogMessage,
            isSubmitting = isSubmitting,
        )
    }
}
