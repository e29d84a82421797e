/*
 * Callback that starts an edit of the selected absence entry by passing the selection and the
 * shared form, loading, error, plan and editing states to JpaAbsenceHistoryDetailOwner.prepare.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * The states are held by reference, so anything prepare writes to them is seen by every other
 * holder of the same instances.
 */
internal class JpaAbsenceHistoryEditAction(
    private val selected: MutableState<JSONObject?>,
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val morning: MutableState<Boolean>,
    private val md: MutableState<String>,
    private val ma: MutableState<String>,
    private val afternoon: MutableState<Boolean>,
    private val pd: MutableState<String>,
    private val pa: MutableState<String>,
    private val plan: MutableState<JSONObject?>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // With no selection this is a no-op; otherwise preparation runs with the "aggiorna" mode
        // string.
        selected.value?.let { s -> JpaAbsenceHistoryDetailOwner.prepare(scope, viewModel, loading, error, morning, md, ma, afternoon, pd, pa, plan, editing, s, "aggiorna") }
    }
}
