/*
 * Shows a month-by-month history of JPA absences fetched through the view model, and lets the user
 * pick morning and afternoon bands for an entry or ask to delete it. It then shows a returned plan
 * that is applied only after explicit confirmation. All state lives in remembered MutableState
 * holders created by JpaAbsenceHistoryScreen and passed by reference to CardContent,
 * loadOlderClick and the dialog action helpers, so their writes recompose this screen. Lists come
 * from three paths: the refresh effect, the older-months button and the post-confirm reload. The
 * single shared loading flag disables buttons while any of them runs.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.YearMonth
import java.time.ZoneId

// Storico JPA: elenca le assenze per mese e prepara gli aggiornamenti delle fasce orarie di una voce.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun JpaAbsenceHistoryScreen(viewModel: S3ViewModel, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The end of the read range starts two months after the current month in the Europe/Rome zone.
    // If the current month is M, month is M+2.
    var month by remember { mutableStateOf(YearMonth.now(ZoneId.of("Europe/Rome")).plusMonths(2)) }
    // The oldest month starts at the current month, so the first read is one three-month window, M
    // to M+2. Only loadOlderClick moves it back, and only on success.
    val oldestMonthState = remember { mutableStateOf(month.minusMonths(2)) }; var oldestMonth by oldestMonthState
    // States are kept as holders as well as delegates so that helpers outside this function can
    // write them.
    val entriesState = remember { mutableStateOf<List<JSONObject>>(emptyList()) }; var entries by entriesState
    val loadingState = remember { mutableStateOf(false) }; var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }; var error by errorState
    val updatedState = remember { mutableStateOf(false) }; var updated by updatedState
    // Incrementing this counter restarts the LaunchedEffect below, which reloads the whole range.
    var refresh by remember { mutableIntStateOf(0) }
    // Drives only the pull-to-refresh indicator. The effect's finally block clears it whether the
    // read succeeds or fails.
    var manualRefreshing by remember { mutableStateOf(false) }
    val selectedState = remember { mutableStateOf<JSONObject?>(null) }; var selected by selectedState
    val planState = remember { mutableStateOf<JSONObject?>(null) }; var plan by planState
    // Bande editabili della voce selezionata.
    val editingState = remember { mutableStateOf(false) }; var editing by editingState
    val morningState = remember { mutableStateOf(false) }; var morning by morningState
    val afternoonState = remember { mutableStateOf(false) }; var afternoon by afternoonState
    // Default band times, used until a card tap copies an entry's own bands in.
    val mdState = remember { mutableStateOf("09:00") }; var md by mdState
    val maState = remember { mutableStateOf("13:00") }; var ma by maState
    val pdState = remember { mutableStateOf("14:00") }; var pd by pdState
    val paState = remember { mutableStateOf("18:00") }; var pa by paState
    // Builds a fresh click lambda from the current holders on each call and invokes it at once.
    fun loadMore() = loadOlderClick(scope, loadingState, updatedState, errorState, viewModel, oldestMonthState, entriesState)()
    // Runs on first composition and on every refresh change. Clearing entries first makes the list
    // empty while the range is re-read.
    LaunchedEffect(refresh) {
        loading = true; updated = false; error = null; entries = emptyList()
        // Lettura a blocchi di tre mesi, dal mese più vecchio fino a quello corrente.
        try {
            // Walks from oldestMonth to month in windows of at most three months, with the last
            // one clamped by minOf. For a span of four months, the windows are oldest..oldest+2
            // and then oldest+3..oldest+3. Each request runs from the first day of the window's
            // first month to the last day of its last month. Cancellation is rethrown so the loop
            // stops with the composition. Any other failure leaves entries empty and shows the
            // message.
            val all = ArrayList<JSONObject>(); var windowStart = oldestMonth
            while (windowStart <= month) {
                val windowEnd = minOf(windowStart.plusMonths(2), month)
                val response = viewModel.manageJpaAbsences("list", JSONObject()
                    .put("from", windowStart.atDay(1).toString()).put("to", windowEnd.atEndOfMonth().toString()))
                val result = response.getJSONArray("entries")
                all.addAll((0 until result.length()).map { result.getJSONObject(it) })
                windowStart = windowEnd.plusMonths(1)
            }
            // Sorts by the date string as text, descending, and breaks ties by hours ascending.
            entries = all.sortedWith(compareByDescending<JSONObject> { it.optString("date") }.thenBy { it.optDouble("hours") })
            updated = true
        } catch (e: CancellationException) { throw e } catch (e: Exception) { error = e.message } finally { loading = false; manualRefreshing = false }
    }
    // Back is disabled while a request runs, and the pull gesture is ignored then too, so no
    // reload starts over one in progress.
    Scaffold(topBar = { TopAppBar(title = { Text("Aggiorna JPA") }, navigationIcon = {
        TextButton({ onClose() }, enabled = !loading) { Text("Indietro") }
    }) }) { padding ->
        S3PullRefresh(manualRefreshing, { if (!loading) { manualRefreshing = true; refresh++ } }, Modifier.fillMaxSize().padding(padding)) {
            Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("Assenze JPA dal $oldestMonth", style = MaterialTheme.typography.headlineSmall)
                // These placeholders appear only while the list is empty, so a reload from the
                // confirm dialog keeps showing the old list.
                if (loading && entries.isEmpty()) Text("Sto leggendo...", color = MaterialTheme.colorScheme.onSurfaceVariant)
                if (!loading && error == null && entries.isEmpty()) Text("Nessuna assenza JPA", color = MaterialTheme.colorScheme.onSurfaceVariant)
                entries.forEach { item ->
                    ElevatedCard { CardContent(MaterialTheme.colorScheme.onSurfaceVariant, item, loadingState, selectedState, morningState, afternoonState, mdState, maState, pdState, paState, editingState, scope, viewModel, errorState, planState) }
                }
                // updated is reset at the start of each refresh, so the button appears only after
                // a complete successful read of the range.
                if (updated) TextButton({ loadMore() }, enabled = !loading) { Text("Mesi precedenti") }
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
    // The confirm button needs at least one band checked. Dismissal is blocked while loading so
    // the dialog stays until the request ends.
    if (editing) {
        AlertDialog(onDismissRequest = { if (!loading) editing = false }, confirmButton = {
            TextButton(enabled = !loading && (morning || afternoon), onClick = JpaAbsenceHistoryEditAction(
                selectedState, scope, viewModel, loadingState, errorState, morningState, mdState, maState, afternoonState, pdState, paState, planState, editingState,
            )) { Text("Prepara") }
        }, dismissButton = { TextButton(JpaAbsenceHistoryStopEditing(editingState), enabled = !loading) { Text("Indietro") } }, title = { Text("Aggiorna JPA") }, text = {
            Column {
                Text("${selected?.optString("date")} · ${selected?.optString("type")}")
                Row { Checkbox(morning, JpaAbsenceHistoryMorningToggle(morningState)); Text("Mattina") }
                // The morning range is passed its own bounds. The Da callback receives both start
                // and end holders, while the A callback receives only the end.
                if (morning) HistoryTimeRange(md, ma, 540, 780, JpaAbsenceHistoryMdChanged(mdState, maState), JpaAbsenceHistoryMaChanged(maState))
                Row { Checkbox(afternoon, JpaAbsenceHistoryAfternoonToggle(afternoonState)); Text("Pomeriggio") }
                if (afternoon) HistoryTimeRange(pd, pa, 840, 1425, JpaAbsenceHistoryPdChanged(pdState, paState), JpaAbsenceHistoryPaChanged(paState))
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        })
    }
    // The plan dialog is open while planState holds a value. Dismissing clears it without sending
    // anything.
    plan?.let { pending ->
        AlertDialog(onDismissRequest = { if (!loading) plan = null }, confirmButton = {
            // Il piano resta sul dispositivo finché non si conferma; poi si rilegge l'intervallo già caricato.
            TextButton(enabled = !loading, onClick = {
                scope.launch { loading = true; error = null
                    try {
                        // Only the confirmId is sent back. The plan is cleared only after confirm
                        // succeeds. If confirm fails, the dialog stays open for a retry. If the
                        // reload after it fails, the dialog closes and the error shows on the
                        // screen.
                        viewModel.manageJpaAbsences("confirm", JSONObject().put("confirmId", pending.getString("confirmId"))); plan = null
                        // This is the same windowed read as the refresh effect, over the range as
                        // it now stands, including months added by Mesi precedenti. It does not
                        // clear entries first or touch the pull indicator.
                        val all = ArrayList<JSONObject>(); var windowStart = oldestMonth
                        while (windowStart <= month) {
                            val windowEnd = minOf(windowStart.plusMonths(2), month)
                            val response = viewModel.manageJpaAbsences("list", JSONObject()
                                .put("from", windowStart.atDay(1).toString()).put("to", windowEnd.atEndOfMonth().toString()))
                            val result = response.getJSONArray("entries")
                            all.addAll((0 until result.length()).map { result.getJSONObject(it) })
                            windowStart = windowEnd.plusMonths(1)
                        }
                        entries = all.sortedWith(compareByDescending<JSONObject> { it.optString("date") }.thenBy { it.optDouble("hours") }); updated = true
                    } catch (e: CancellationException) { throw e } catch (e: Exception) { error = e.message } finally { loading = false }
                }
            }) { Text(if (loading) "Aggiorno..." else "Aggiorna JPA") }
        }, dismissButton = { TextButton({ plan = null }, enabled = !loading) { Text("Indietro") } }, title = { Text("Conferma aggiornamento") }, text = { Column(Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState())) { Text(pending.optString("summary")); Text(pending.optString("employee")); val v = pending.getJSONArray("scope"); for (i in 0 until v.length()) { val e=v.getJSONObject(i); Text("${e.optString("date")} · ${e.optString("type")} · ${e.optString("hours")}") }; pending.optJSONObject("fasce")?.let { f->for(k in f.keys()){val b=f.getJSONObject(k);Text("$k: ${b.getString("da")}–${b.getString("a")}")} } } })
    }
}
/**
 * Start choices run from minimum to maximum-15. End choices begin 15 above the parsed start, or 15
 * above minimum if the start cannot be parsed, and run to maximum. An end is therefore always
 * offered at least 15 after the start, but picking a new start does not itself move an end that is
 * already set.
 */
@Composable internal fun HistoryTimeRange(start:String,end:String,minimum:Int,maximum:Int,onStart:(String)->Unit,onEnd:(String)->Unit){Row{HistoryTime("Da",start,JpaInputConstraints.options(minimum,maximum-15),onStart);HistoryTime("A",end,JpaInputConstraints.options((JpaInputConstraints.minutes(start)?:minimum)+15,maximum),onEnd)}}
@Composable private fun HistoryTime(label:String,value:String,options:List<String>,change:(String)->Unit){
    // Each picker keeps its own open flag. Choosing an option reports it and then closes the menu.
    var open by remember { mutableStateOf(false) }
    Box {
        TextButton({ open = true }) { Text("$label $value") }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { option -> DropdownMenuItem(text = { Text(option) }, onClick = { change(option); open = false }) }
        }
    }
}

/** One absence of the history: a tap opens its bands for an update, "Elimina" prepares its deletion; statusColor tints its type and hours. */
@Composable
internal fun CardContent(
    statusColor: Color, item: JSONObject, loadingState: MutableState<Boolean>, selectedState: MutableState<JSONObject?>,
    morningState: MutableState<Boolean>, afternoonState: MutableState<Boolean>, mdState: MutableState<String>, maState: MutableState<String>,
    pdState: MutableState<String>, paState: MutableState<String>, editingState: MutableState<Boolean>, scope: CoroutineScope,
    viewModel: S3ViewModel, errorState: MutableState<String?>, planState: MutableState<JSONObject?>,
) {
    // These delegates read and write the caller's holders, so a tap here updates the screen's edit
    // dialog.
    val loading by loadingState; var selected by selectedState; var editing by editingState; var error by errorState
    var morning by morningState; var afternoon by afternoonState; var md by mdState; var ma by maState; var pd by pdState; var pa by paState
    fun prepare(item: JSONObject, action: String) = JpaAbsenceHistoryDetailOwner.prepare(
        scope, viewModel, loadingState, errorState, morningState, mdState, maState, afternoonState, pdState, paState, planState, editingState, item, action)
    // A tap copies the entry's bands into the shared edit state. An absent band unchecks its box
    // and falls back to the default times. If a band object exists without da or a, optString
    // yields an empty string rather than null, so the default is not used.
    Row(Modifier.fillMaxWidth().clickable(enabled = !loading) {
        val itemBands = item.optJSONObject("fasce")
        morning = itemBands?.has("mattina") == true; afternoon = itemBands?.has("pomeriggio") == true
        md = itemBands?.optJSONObject("mattina")?.optString("da") ?: "09:00"
        ma = itemBands?.optJSONObject("mattina")?.optString("a") ?: "13:00"
        pd = itemBands?.optJSONObject("pomeriggio")?.optString("da") ?: "14:00"
        pa = itemBands?.optJSONObject("pomeriggio")?.optString("a") ?: "18:00"
        // Clears any earlier error so the edit dialog does not open with a stale message.
        error = null; selected = item; editing = true
    }.padding(14.dp), Arrangement.SpaceBetween) {
        Column(Modifier.weight(1f)) { Text(item.optString("date")); Text("${item.optString("type")} · ${item.optString("hours")}", color = statusColor); Text("Apri per aggiornare", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // Hands the entry and the action elimina to the shared prepare helper.
        TextButton({ prepare(item, "elimina") }, enabled = !loading) { Text("Elimina") }
    }
}

/** "Mesi precedenti": reads three more months before the oldest one read, once the first full read has succeeded. */
internal fun loadOlderClick(
    scope: CoroutineScope, loadingState: MutableState<Boolean>, updatedState: MutableState<Boolean>, errorState: MutableState<String?>,
    viewModel: S3ViewModel, oldestMonthState: MutableState<YearMonth>, entriesState: MutableState<List<JSONObject>>,
): () -> Unit = {
    var loading by loadingState; val updated by updatedState; var error by errorState; var oldestMonth by oldestMonthState; var entries by entriesState
    if (!loading && updated) {
        // Loading is set before launching, so a second tap ignores the guard until this read ends.
        loading = true; error = null
        scope.launch {
            // Altri tre mesi prima del mese più vecchio già letto.
            val start = oldestMonth.minusMonths(3); val end = oldestMonth.minusMonths(1)
            try {
                val response = viewModel.manageJpaAbsences("list", JSONObject()
                    .put("from", start.atDay(1).toString()).put("to", end.atEndOfMonth().toString()))
                val result = response.getJSONArray("entries")
                val more = (0 until result.length()).map { result.getJSONObject(it) }
                // New entries are merged with the current list and the whole list is re-sorted
                // with the same order as the full read. oldestMonth moves only after success, so a
                // failure leaves the range unchanged and the next tap retries the same window.
                entries = (entries + more).sortedWith(compareByDescending<JSONObject> { it.optString("date") }.thenBy { it.optDouble("hours") })
                oldestMonth = start
            } catch (e: CancellationException) { throw e } catch (e: Exception) { error = e.message } finally { loading = false }
        }
    }
}
