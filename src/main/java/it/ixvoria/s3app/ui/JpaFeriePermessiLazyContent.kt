/*
 * Builds the rows of a request form inside a lazy column in a fixed top-to-bottom order. The
 * request fields come first, then up to three optional time-slot rows, then the submit and job
 * status section. Every row gets the same caller-owned state holders. Edits made in one row are
 * therefore seen by the others and by the submit action.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps no state of its own. It only holds references to the caller's MutableState holders and
 * callbacks, so every write lands in state the caller owns.
 */
internal class JpaFeriePermessiLazyContent(
    private val requestTypeOptions: List<JpaRequestTypeOption>,
    private val tipoCommessa: MutableState<String>,
    private val tipoRichiesta: MutableState<String>,
    private val descrizione: MutableState<String>,
    private val includeMorning: MutableState<Boolean>,
    private val includeAfternoon: MutableState<Boolean>,
    private val dal: MutableState<String>,
    private val al: MutableState<String>,
    private val italianDateFormatter: DateTimeFormatter,
    private val showFasceSection: State<Boolean>,
    private val showMorningSection: State<Boolean>,
    private val mattinaDa: MutableState<String>,
    private val mattinaA: MutableState<String>,
    private val showAfternoonSection: State<Boolean>,
    private val pomeriggioDa: MutableState<String>,
    private val pomeriggioA: MutableState<String>,
    private val isSubmitting: MutableState<Boolean>,
    private val submitEnabled: State<Boolean>,
    private val focusManager: FocusManager,
    private val viewModel: S3ViewModel,
    private val scope: CoroutineScope,
    private val errorDialogMessage: MutableState<String?>,
    private val successDialogMessage: MutableState<String?>,
    private val showMissingCredentials: MutableState<Boolean>,
    private val onAssistantJob: (String) -> Unit,
    private val showInvalidCredentials: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * Items are added in call order, so the request item always comes first and the submit section
     * always comes last. Each optional row is added only when its flag reads true at the moment
     * this runs.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        // The item builder is created and then applied straight to the item scope through (this),
        // so its content renders inside this item.
        lazyColumn.item {
            JpaFeriePermessiRequestItem(
                requestTypeOptions = requestTypeOptions,
                tipoCommessa = tipoCommessa,
                tipoRichiesta = tipoRichiesta,
                descrizione = descrizione,
                includeMorning = includeMorning,
                includeAfternoon = includeAfternoon,
                dal = dal,
                al = al,
                italianDateFormatter = italianDateFormatter,
            )(this)
        }

        // The morning and afternoon toggle row exists only while showFasceSection reads true. When
        // it is false no item is created at all, rather than an empty row being shown.
        if (readShowFasceSection(showFasceSection)) {
            lazyColumn.item {
                JpaFeriePermessiFasceItem(
                    includeMorning = includeMorning,
                    includeAfternoon = includeAfternoon,
                )(this)
            }
        }

        // Hiding this row does not clear mattinaDa or mattinaA, because those holders live in the
        // caller's state and keep their values.
        if (readShowMorningSection(showMorningSection)) {
            lazyColumn.item {
                JpaFeriePermessiMattinaItem(
                    mattinaDa = mattinaDa,
                    mattinaA = mattinaA,
                )(this)
            }
        }

        if (readShowAfternoonSection(showAfternoonSection)) {
            lazyColumn.item {
                JpaFeriePermessiAfternoonItem(
                    pomeriggioDa = pomeriggioDa,
                    pomeriggioA = pomeriggioA,
                )
            }
        }

        // The section receives isSubmitting and submitEnabled as plain values for display. The
        // click action instead receives the holders themselves, so it can read field values as
        // they are at click time and can write isSubmitting.
        lazyColumn.item {
            JpaJobStatusSection(
                isSubmitting = readIsSubmitting(isSubmitting),
                enabled = readSubmitEnabled(submitEnabled),
                action = JpaFeriePermessiSubmitClick(
                    focusManager,
                    viewModel,
                    scope,
                    errorDialogMessage,
                    successDialogMessage,
                    showMissingCredentials,
                    tipoCommessa,
                    tipoRichiesta,
                    descrizione,
                    includeMorning,
                    includeAfternoon,
                    isSubmitting,
                    dal,
                    al,
                    mattinaDa,
                    mattinaA,
                    pomeriggioDa,
                    pomeriggioA,
                    onAssistantJob,
                    showInvalidCredentials,
                ),
            )
        }
    }
}
