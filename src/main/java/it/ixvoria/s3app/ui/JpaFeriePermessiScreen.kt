package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

// The JPA holiday and leave form (AppOverlay.JpaFeriePermessi), also opened prefilled from an
// assistant draft (AppOverlay.AssistantJpa); "Storico" shows JpaAbsenceHistoryScreen in its place.

data class JpaRequestTypeOption(val code: String, val label: String)

/** The request types whose codes the form knows: "M" and "A" start with the morning band, "P" with the afternoon one. */
private val jpaRequestTypeOptions = listOf(
    JpaRequestTypeOption("M", "Mattina"),
    JpaRequestTypeOption("P", "Pomeriggio"),
    JpaRequestTypeOption("A", "Fasce personalizzate"),
)

/** Commessa codes with their JPA labels "<commessa> - <sottocommessa> - <descrizione>"; a code without a known label shows itself. */
internal val jpaCommessaOptions = listOf(
    "RECUPERI" to "90080 - 00005 - RECUPERI",
    "DONAZIONE_SANGUE" to "90080 - 00010 - DONAZIONE SANGUE",
    "PXI_LAVORATORE_ORE" to "PXI_LAVORATORE_ORE",
    "PXL_LAVORATORE_GG" to "90080 - 00020 - PXL - Perm. ret. L 104/92 lavoratore gg",
    "PERMESSO_STUDIO" to "90080 - 00025 - PERMESSO STUDIO",
    "FERIE" to "90081 - 00000 - FERIE",
    "ROL" to "ROL",
    "PXI_90088_LAVORATORE_ORE" to "PXI_90088_LAVORATORE_ORE",
    "PXL_90088_LAVORATORE_GG" to "90088 - 00020 - PXL - Perm. ret. L 104/92 lavoratore gg",
    "PXP_FAMILIARI" to "90088 - 00025 - PXP LEGGE 104 FAMILIARI > 3 ANNI",
)

/** The description part of the commessa's label, or the code itself. */
internal fun jpaCommessaDescription(code: String): String =
    jpaCommessaOptions.firstOrNull { it.first == code }?.second?.split(" - ", limit = 3)?.getOrNull(2) ?: code

private val jpaItalianDateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JpaFeriePermessiScreen(
    viewModel: S3ViewModel,
    onClose: () -> Unit,
    onOpenAccount: () -> Unit,
    draft: Map<String, String>? = null,
    onAssistantJob: (String) -> Unit = {},
) {
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val today = remember { LocalDate.now().format(jpaItalianDateFormatter) }
    // The draft's keys are the form's fields and the bands as "mattina_da", "pomeriggio_a" ...
    val tipoCommessa = remember { mutableStateOf(draft?.get("tipoCommessa") ?: "") }
    val tipoRichiesta = remember { mutableStateOf(draft?.get("tipoRichiesta") ?: "M") }
    val dal = remember { mutableStateOf(draft?.get("dal") ?: today) }
    val al = remember { mutableStateOf(draft?.get("al") ?: today) }
    val descrizione = remember { mutableStateOf(draft?.get("descrizione") ?: "") }
    val includeMorning = remember { mutableStateOf(draft?.containsKey("mattina_da") ?: true) }
    val includeAfternoon = remember { mutableStateOf(draft?.containsKey("pomeriggio_da") ?: false) }
    val mattinaDa = remember { mutableStateOf(draft?.get("mattina_da") ?: "09:00") }
    val mattinaA = remember { mutableStateOf(draft?.get("mattina_a") ?: "13:00") }
    val pomeriggioDa = remember { mutableStateOf(draft?.get("pomeriggio_da") ?: "14:00") }
    val pomeriggioA = remember { mutableStateOf(draft?.get("pomeriggio_a") ?: "18:00") }
    val isSubmitting = remember { mutableStateOf(false) }
    val errorDialogMessage = remember { mutableStateOf<String?>(null) }
    val successDialogMessage = remember { mutableStateOf<String?>(null) }
    val showMissingCredentials = remember { mutableStateOf(false) }
    val showInvalidCredentials = remember { mutableStateOf(false) }
    val showHistory = remember { mutableStateOf(false) }
    // Only custom bands ("A") let the user pick the bands; the other types set them.
    val showFasceSection = remember { derivedStateOf { tipoRichiesta.value == "A" } }
    val showMorningSection = remember { derivedStateOf { includeMorning.value } }
    val showAfternoonSection = remember { derivedStateOf { includeAfternoon.value } }
    val submitEnabled = remember { derivedStateOf { !isSubmitting.value } }

    if (showHistory.value) {
        JpaAbsenceHistoryScreen(viewModel) { setJpaFeriePermessiShowHistory(showHistory, false) }
        return
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("Ferie e permessi") },
            navigationIcon = { JpaFeriePermessiCloseIcon(onClose)() },
            actions = { JpaFeriePermessiHistoryAction(showHistory, isSubmitting)(this) },
        )
    }) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = JpaFeriePermessiLazyContent(
                jpaRequestTypeOptions, tipoCommessa, tipoRichiesta, descrizione, includeMorning, includeAfternoon, dal, al,
                jpaItalianDateFormatter, showFasceSection, showMorningSection, mattinaDa, mattinaA, showAfternoonSection,
                pomeriggioDa, pomeriggioA, isSubmitting, submitEnabled, focusManager, viewModel, scope, errorDialogMessage,
                successDialogMessage, showMissingCredentials, onAssistantJob, showInvalidCredentials,
            ),
        )
    }
    if (showMissingCredentials.value) {
        AlertDialog(
            onDismissRequest = JpaFeriePermessiMissingCredentialsNoOp,
            title = { Text("Credenziali JPA mancanti") },
            text = { Text("Salva le credenziali JPA nella schermata Account prima di inviare la richiesta.") },
            confirmButton = { TextButton(JpaFeriePermessiMissingCredentialsOpenAccount(focusManager, onOpenAccount, showMissingCredentials)) { Text("Apri Account") } },
            dismissButton = { TextButton(JpaFeriePermessiMissingCredentialsClose(focusManager, onClose, showMissingCredentials)) { Text("Chiudi") } },
        )
    }
    if (showInvalidCredentials.value) {
        AlertDialog(
            onDismissRequest = JpaFeriePermessiInvalidCredentialsNoOp,
            title = { Text("Credenziali JPA non valide") },
            text = { Text("JPA ha rifiutato le credenziali salvate: aggiornale nella schermata Account.") },
            confirmButton = { TextButton(JpaFeriePermessiInvalidCredentialsOpenAccount(focusManager, onOpenAccount, showInvalidCredentials)) { Text("Apri Account") } },
            dismissButton = { TextButton(JpaFeriePermessiInvalidCredentialsClose(focusManager, onClose, showInvalidCredentials)) { Text("Chiudi") } },
        )
    }
    errorDialogMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = JpaFeriePermessiErrorDialogNoOp,
            title = { Text("Richiesta non inviata") },
            text = { Text(message) },
            confirmButton = { TextButton(JpaFeriePermessiClearErrorAction(errorDialogMessage)) { Text("OK") } },
        )
    }
    successDialogMessage.value?.let { message ->
        AlertDialog(
            onDismissRequest = JpaFeriePermessiSuccessDialogNoOp,
            title = { Text("Richiesta inviata") },
            text = { Text(message) },
            confirmButton = {
                TextButton(
                    JpaFeriePermessiResetFormAction(
                        jpaItalianDateFormatter, tipoCommessa, tipoRichiesta, dal, al, descrizione, includeMorning, includeAfternoon,
                        mattinaDa, mattinaA, pomeriggioDa, pomeriggioA, errorDialogMessage, successDialogMessage, isSubmitting,
                    ),
                ) { Text("Nuova richiesta") }
            },
            dismissButton = { TextButton(onClose) { Text("Chiudi") } },
        )
    }
}

@Composable
internal fun JpaTipoRichiestaFields(
    tipoCommessa: String,
    tipoRichiesta: String,
    onTipoCommessaChange: (String) -> Unit,
    commessaOptions: List<Pair<String, String>>,
    requestTypeOptions: List<JpaRequestTypeOption>,
    onCommessaDescrizioneChange: (String) -> Unit,
    onTipoRichiestaChange: (String) -> Unit,
) {
    ChoiceField("Commessa", tipoCommessa, commessaOptions) { code ->
        onTipoCommessaChange(code)
        onCommessaDescrizioneChange(code)
    }
    ChoiceField("Tipo richiesta", tipoRichiesta, requestTypeOptions.map { it.code to it.label }, onTipoRichiestaChange)
}

@Composable
internal fun JpaDateFields(dal: String, onDalChange: (String) -> Unit, al: String, onAlChange: (String) -> Unit) {
    JpaDateSelector("Dal", dal, null, onDalChange)
    JpaDateSelector("Al", al, JpaInputConstraints.date(dal), onAlChange)
}

/** A dd/MM/yyyy field with a calendar; the calendar does not go before minimum. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun JpaDateSelector(label: String, value: String, minimum: LocalDate?, onChange: (String) -> Unit) {
    val open = remember { mutableStateOf(false) }
    S3TextActionField(value, onChange, "$label (gg/mm/aaaa)", Icons.Filled.CalendarMonth, "Calendario $label") {
        setJpaDateSelectorOpen(open, true)
    }
    if (open.value) {
        val state = rememberDatePickerState(JpaInputConstraints.date(value)?.atStartOfDay(ZoneOffset.UTC)?.toInstant()?.toEpochMilli())
        DatePickerDialog(
            onDismissRequest = JpaDateSelectorDismiss(open),
            confirmButton = { TextButton(JpaDateSelectorConfirm(state, onChange, minimum, jpaItalianDateFormatter, open)) { Text("Conferma") } },
            dismissButton = { TextButton(JpaDateSelectorDismiss(open)) { Text("Annulla") } },
        ) { DatePicker(state) }
    }
}

@Composable
internal fun JpaDescriptionField(value: String, onChange: (String) -> Unit) {
    InputField("Descrizione", value, minLines = 2, maxLines = 4, onValueChange = onChange)
}

@Composable
internal fun JpaFasceSection(morningChecked: Boolean, onMorningChange: () -> Unit, afternoonChecked: Boolean, onAfternoonChange: () -> Unit) {
    DetailSection("Fasce orarie") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(morningChecked, JpaFasceSectionMorningToggle(onMorningChange))
            Text("Mattina")
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(afternoonChecked, JpaFasceSectionAfternoonToggle(onAfternoonChange))
            Text("Pomeriggio")
        }
    }
}

/** Morning band: 09:00-13:00 on quarter hours. */
@Composable
internal fun JpaMorningSection(mattinaDa: String, onMattinaDaChange: (String) -> Unit, mattinaA: String, onMattinaAChange: (String) -> Unit) {
    DetailSection("Fascia mattina") { HistoryTimeRange(mattinaDa, mattinaA, 540, 780, onMattinaDaChange, onMattinaAChange) }
}

/** Afternoon band: 14:00-23:45 on quarter hours. */
@Composable
internal fun JpaAfternoonSection(pomeriggioDa: String, onPomeriggioDaChange: (String) -> Unit, pomeriggioA: String, onPomeriggioAChange: (String) -> Unit) {
    DetailSection("Fascia pomeriggio") { HistoryTimeRange(pomeriggioDa, pomeriggioA, 840, 1425, onPomeriggioDaChange, onPomeriggioAChange) }
}

@Composable
internal fun JpaJobStatusSection(isSubmitting: Boolean, enabled: Boolean, action: () -> Unit) {
    Button(onClick = action, enabled = enabled, modifier = Modifier.fillMaxWidth()) {
        Text(if (isSubmitting) "Invio a JPA in corso..." else "Invia richiesta")
    }
}
