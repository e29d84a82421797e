/*
 * Turns shared Compose state into the rows of a lazy list of absences. When called with a
 * LazyListScope, it adds a notice if an update has finished with no entries. It then adds a date
 * header and one card per absence for each day, followed by a final item that holds a button for
 * loading older months and any error text. The MutableState holders come from the caller and are
 * passed on to CardContent and loadOlderClick, so those functions read and write the same state
 * that drives this list.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Implements the function type that takes a LazyListScope, so an instance can be handed directly
 * to a lazy list as its content.
 */
internal class JpaAbsenceHistoryLazyListContent(
    private val updatedState: MutableState<Boolean>,
    private val entriesState: MutableState<List<JSONObject>>,
    private val loadingState: MutableState<Boolean>,
    private val selectedState: MutableState<JSONObject?>,
    private val morningState: MutableState<Boolean>,
    private val afternoonState: MutableState<Boolean>,
    private val mdState: MutableState<String>,
    private val maState: MutableState<String>,
    private val pdState: MutableState<String>,
    private val paState: MutableState<String>,
    private val editingState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val errorState: MutableState<String?>,
    private val planState: MutableState<JSONObject?>,
    private val oldestMonthState: MutableState<YearMonth>,
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        // The notice depends on updatedState, so an empty list shown before the first update gets
        // no text, only the disabled button.
        if (updatedState.value && entriesState.value.isEmpty()) {
            lazyColumn.item {
                Text("Nessuna assenza presente nella presenza.")
            }
        }
        // One header per day, followed by that day's absences
        val groups = entriesState.value.groupBy { it.getString("date") }
        groups.forEach { (key, items) ->
            lazyColumn.item(key = "day-$key") {
                DayHeader(key)
            }
            // Ids must be unique across all days, not only within one group. A null content type
            // puts every card in one reuse pool.
            lazyColumn.items(
                count = items.size,
                key = { index ->
                    val entry = items[index]
                    entry.absenceKey()
                },
                contentType = { null }
            ) { index ->
                val absence = items[index]

                // optString returns an empty string for a missing status, so absences without a
                // status fall to gray, as do unknown codes.
                val statusColor = when (absence.optString("status")) {
                    "A" -> Color(0xFF237A3B)
                    "N" -> Color(0xFFB3261E)
                    "SA" -> Color(0xFF996B00)
                    else -> Color.Gray
                }

                Card {
                    CardContent(
                        statusColor,
                        absence,
                        loadingState,
                        selectedState,
                        morningState,
                        afternoonState,
                        mdState,
                        maState,
                        pdState,
                        paState,
                        editingState,
                        scope,
                        viewModel,
                        errorState,
                        planState,
                    )
                }
            }
        }
        lazyColumn.item(key = "load-older") {
            // Enabled only after an update and while no read runs, so two clicks cannot start
            // overlapping reads.
            OutlinedButton(
                onClick = loadOlderClick(
                    scope,
                    loadingState,
                    updatedState,
                    errorState,
                    viewModel,
                    oldestMonthState,
                    entriesState,
                ),
                modifier = Modifier.fillMaxWidth(),
                enabled = !loadingState.value && updatedState.value,
            ) {
                LoadOlderLabel(loadingState)
            }
            // The error shows inside the same item, just below the button.
            errorState.value?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/** The day (ISO date) above its absences. */
@Composable
private fun DayHeader(day: String) {
    Text(day, style = MaterialTheme.typography.titleMedium)
}

/** "Mesi precedenti", or the reading text while a read runs. */
@Composable
private fun LoadOlderLabel(loading: MutableState<Boolean>) {
    Text(if (loading.value) "Sto leggendo..." else "Mesi precedenti")
}

/** An absence's id, unique among the list's keys. */
private fun JSONObject.absenceKey(): String = getString("id")
