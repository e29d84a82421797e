/*
 * Draws the absence history screen as a full-size LazyColumn with 16dp padding and 12dp spacing
 * between items. The item list itself is built by JpaAbsenceHistoryLazyListContent, which gets
 * every shared state and the coroutine scope this class holds.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.YearMonth
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Holds the screen's state holders only so it can pass them on, in this order, to the list
 * builder. The class keeps no state of its own.
 */
private class JpaAbsenceHistoryScreenContent(
    private val updated: MutableState<Boolean>,
    private val entries: MutableState<List<JSONObject>>,
    private val loading: MutableState<Boolean>,
    private val selected: MutableState<JSONObject?>,
    private val morning: MutableState<Boolean>,
    private val afternoon: MutableState<Boolean>,
    private val md: MutableState<String>,
    private val ma: MutableState<String>,
    private val pd: MutableState<String>,
    private val pa: MutableState<String>,
    private val editing: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val error: MutableState<String?>,
    private val plan: MutableState<JSONObject?>,
    private val oldestMonth: MutableState<YearMonth>,
) {
    @Composable
    operator fun invoke() {
        // A new list builder is built on each composition and is called with the LazyListScope
        // receiver, so it is the one that adds the items.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { JpaAbsenceHistoryLazyListContent(updated, entries, loading, selected, morning, afternoon, md, ma, pd, pa, editing, scope, viewModel, error, plan, oldestMonth)(this) }
    }
}
