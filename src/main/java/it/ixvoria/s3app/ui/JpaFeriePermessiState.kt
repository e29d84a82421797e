/*
 * Every reader here returns a Compose state's current value and every writer assigns it whole,
 * with no trimming or format check. A composable that reads through these helpers subscribes to
 * that state, and any write recomposes its readers. The change handlers are function objects built
 * from the very states they update: the date handlers hold both range ends, and the request-type
 * handler holds both half-day flags. showSuccess and showError clear focus before setting a
 * message. resetForm rewrites every field and both messages in one call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import java.time.LocalDate
import java.time.format.DateTimeFormatter

// State helpers of the JPA holiday and leave form: the form's pieces read and write its fields
// through these, and the change handlers come from the fields they change.

internal fun readShowFasceSection(state: State<Boolean>): Boolean = state.value
internal fun readShowMorningSection(state: State<Boolean>): Boolean = state.value
internal fun readShowAfternoonSection(state: State<Boolean>): Boolean = state.value
internal fun readSubmitEnabled(state: State<Boolean>): Boolean = state.value
/**
 * readIsSubmitting and isJpaFeriePermessiSubmitting return the same MutableState's value, so
 * either one reads the submitting flag.
 */
internal fun readIsSubmitting(state: MutableState<Boolean>): Boolean = state.value
internal fun isJpaFeriePermessiSubmitting(state: MutableState<Boolean>): Boolean = state.value

/**
 * Extension readers for the form fields. Called inside composition, each read registers the caller
 * to recompose when that field changes.
 */
internal fun MutableState<String>.readTipoCommessa(): String = value
internal fun MutableState<String>.readTipoRichiesta(): String = value
internal fun MutableState<String>.readDal(): String = value
internal fun MutableState<String>.readAl(): String = value
internal fun MutableState<String>.readDescrizione(): String = value
internal fun MutableState<String>.readMattinaDa(): String = value
internal fun MutableState<String>.readMattinaA(): String = value
internal fun MutableState<String>.readPomeriggioA(): String = value
internal fun MutableState<Boolean>.readIncludeMorning(): Boolean = value
internal fun MutableState<Boolean>.readIncludeAfternoon(): Boolean = value
/**
 * Extension writers store the value exactly as given, so an empty string is kept as empty.
 */
internal fun MutableState<String>.writeMattinaDa(next: String) { value = next }
internal fun MutableState<String>.writeMattinaA(next: String) { value = next }
internal fun MutableState<String>.writePomeriggioDa(next: String) { value = next }
internal fun MutableState<String>.writePomeriggioA(next: String) { value = next }
internal fun MutableState<Boolean>.writeIncludeMorning(next: Boolean) { value = next }
internal fun MutableState<Boolean>.writeIncludeAfternoon(next: Boolean) { value = next }

/**
 * Plain-function get and set forms of the same access, for callers that hold the state as an
 * argument rather than as a receiver.
 */
internal fun getJpaFeriePermessiDal(state: MutableState<String>): String = state.value
internal fun getJpaFeriePermessiAl(state: MutableState<String>): String = state.value
internal fun setJpaFeriePermessiDal(state: MutableState<String>, value: String) { state.value = value }
internal fun setJpaFeriePermessiAl(state: MutableState<String>, value: String) { state.value = value }
internal fun setJpaFeriePermessiDescrizione(state: MutableState<String>, value: String) { state.value = value }
internal fun setJpaFeriePermessiTipoCommessa(state: MutableState<String>, value: String) { state.value = value }
internal fun setJpaFeriePermessiTipoRichiesta(state: MutableState<String>, value: String) { state.value = value }
internal fun setJpaFeriePermessiIncludeMorning(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setJpaFeriePermessiIncludeAfternoon(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setJpaFeriePermessiShowHistory(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setJpaFeriePermessiShowInvalidCredentials(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowMissingCredentials(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setJpaDateSelectorOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Null is the value resetForm writes here, so passing null puts the error message back to the
 * form's starting state.
 */
internal fun setErrorDialogMessage(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Each factory wraps its receiver and any extra states into a handler object. The handler writes
 * into the states it was built from, so a handler rebuilt on recomposition still targets the same
 * fields.
 */
internal fun MutableState<String>.tipoCommessaChange(): (String) -> Unit = JpaFeriePermessiTipoCommessaChange(this)
/**
 * The request-type handler receives includeMorning and includeAfternoon alongside the type state,
 * so it can reach all three.
 */
internal fun MutableState<String>.tipoRichiestaChange(includeMorning: MutableState<Boolean>, includeAfternoon: MutableState<Boolean>): (String) -> Unit =
    JpaFeriePermessiTipoRichiestaChange(this, includeMorning, includeAfternoon)
/** Choosing a commessa puts its description in the description field. */
internal fun MutableState<String>.commessaDescrizioneChange(): (String) -> Unit = JpaFeriePermessiCommessaDescriptionChange(this)
internal fun MutableState<String>.descrizioneFieldChange(): (String) -> Unit = JpaFeriePermessiDescrizioneChange(this)
/**
 * The dal handler also holds al, so the end date is within reach when the start changes. The al
 * handler is built on a DateTimeFormatter receiver and holds both ends.
 */
internal fun MutableState<String>.dalChange(al: MutableState<String>): (String) -> Unit = JpaFeriePermessiDalChange(this, al)
internal fun DateTimeFormatter.dateRangeChange(dal: MutableState<String>, al: MutableState<String>): (String) -> Unit =
    JpaFeriePermessiAlChange(this, dal, al)

/** The outcome dialogs open with focus cleared, so the keyboard does not cover them. */
internal fun showSuccess(focusManager: FocusManager, successDialogMessage: MutableState<String?>, message: String) {
    // Focus is cleared before the message is set. force = true clears it even if a focused element
    // would otherwise keep it.
    focusManager.clearFocus(force = true)
    successDialogMessage.value = message
}

/**
 * Same order as showSuccess, but writing the error state. Neither helper touches the other's
 * message.
 */
internal fun showError(focusManager: FocusManager, errorDialogMessage: MutableState<String?>, message: String) {
    focusManager.clearFocus(force = true)
    errorDialogMessage.value = message
}

/** Back to a new morning request for today, the defaults the form opens with. */
internal fun resetForm(
    italianDateFormatter: DateTimeFormatter,
    tipoCommessa: MutableState<String>,
    tipoRichiesta: MutableState<String>,
    dal: MutableState<String>,
    al: MutableState<String>,
    descrizione: MutableState<String>,
    includeMorning: MutableState<Boolean>,
    includeAfternoon: MutableState<Boolean>,
    mattinaDa: MutableState<String>,
    mattinaA: MutableState<String>,
    pomeriggioDa: MutableState<String>,
    pomeriggioA: MutableState<String>,
    errorDialogMessage: MutableState<String?>,
    successDialogMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
) {
    // Today is read at call time, so a reset after midnight picks up the new date. For example, a
    // reset on 3 March writes that same formatted day into both dal and al, making a one-day
    // range.
    val today = LocalDate.now().format(italianDateFormatter)
    tipoCommessa.value = ""
    // The "M" type is paired below with includeMorning true and includeAfternoon false, so after a
    // reset the type and the flags agree.
    tipoRichiesta.value = "M"
    dal.value = today
    al.value = today
    descrizione.value = ""
    includeMorning.value = true
    includeAfternoon.value = false
    // Both time windows get values even though only the morning is included, so switching the
    // afternoon on later finds 14:00 to 18:00 already filled.
    mattinaDa.value = "09:00"
    mattinaA.value = "13:00"
    pomeriggioDa.value = "14:00"
    pomeriggioA.value = "18:00"
    // Both messages go to null and isSubmitting to false, so a reset also drops any pending
    // outcome message and the submitting flag.
    errorDialogMessage.value = null
    successDialogMessage.value = null
    isSubmitting.value = false
}
