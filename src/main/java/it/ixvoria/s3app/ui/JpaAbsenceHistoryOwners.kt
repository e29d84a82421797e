package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

// The JPA history's state owners: its handlers write the edit dialog's bands and flags, and
// prepare a change, through these.

internal object JpaAbsenceHistoryEditOwner {
    fun setMorning(morning: MutableState<Boolean>, value: Boolean) { morning.value = value }
    fun setAfternoon(afternoon: MutableState<Boolean>, value: Boolean) { afternoon.value = value }
    fun setMd(md: MutableState<String>, value: String) { md.value = value }
    fun setMa(ma: MutableState<String>, value: String) { ma.value = value }
    fun setPd(pd: MutableState<String>, value: String) { pd.value = value }
    fun setPa(pa: MutableState<String>, value: String) { pa.value = value }
}

internal object JpaAbsenceHistoryUpdateOwner {
    fun setEditing(editing: MutableState<Boolean>, value: Boolean) { editing.value = value }
}

internal object JpaAbsenceHistoryDetailOwner {
    /** Asks JPA for the plan of action ("elimina" or "aggiorna") on item; the plan then waits for a confirmation. */
    fun prepare(
        scope: CoroutineScope,
        viewModel: S3ViewModel,
        loading: MutableState<Boolean>,
        error: MutableState<String?>,
        morning: MutableState<Boolean>,
        md: MutableState<String>,
        ma: MutableState<String>,
        afternoon: MutableState<Boolean>,
        pd: MutableState<String>,
        pa: MutableState<String>,
        plan: MutableState<JSONObject?>,
        editing: MutableState<Boolean>,
        item: JSONObject,
        action: String,
    ) {
        // Only the checked bands are sent. With neither checked the object is empty, which is why
        // "Prepara" is disabled in that case.
        fun bands() = JSONObject().apply {
            if (morning.value) put("mattina", JSONObject().put("da", md.value).put("a", ma.value))
            if (afternoon.value) put("pomeriggio", JSONObject().put("da", pd.value).put("a", pa.value))
        }
        // CancellationException is rethrown so leaving the screen is not shown as an error.
        scope.launch { loading.value = true; error.value = null
            try {
                plan.value = viewModel.manageJpaAbsences("prepare", JSONObject()
                    .put("entryId", item.getString("id")).put("action", action).put("fasce", bands()))
                // The edit dialog closes only on success. On failure it stays open and shows the
                // error.
                editing.value = false
            } catch (e: CancellationException) { throw e } catch (e: Exception) { error.value = e.message } finally { loading.value = false }
        }
    }
}
