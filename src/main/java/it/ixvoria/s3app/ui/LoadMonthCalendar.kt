package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import it.ixvoria.s3app.data.RapportiniCalendarData
import java.util.concurrent.CancellationException

internal suspend fun loadMonthCalendar(
    force: Boolean,
    monthCache: SnapshotStateMap<String, RapportiniCalendarData>,
    month: String,
    loadingMonths: SnapshotStateMap<String, Boolean>,
    viewModel: S3ViewModel,
) {
    // A cached month is fetched again only when force is set.
    if (!force && monthCache[month] != null) return

    loadingMonths[month] = true
    try {
        val data = viewModel.loadRapportiniCalendar(month, forceRefresh = force)
        monthCache[month] = data
    } catch (throwable: Throwable) {
        // Cancellation is rethrown so the coroutine stops without showing an error.
        if (throwable is CancellationException) throw throwable
        viewModel.showError(throwable.message ?: "Impossibile aggiornare i rapportini.")
    } finally {
        // Runs on success, failure and cancellation, so the flag never stays true.
        loadingMonths[month] = false
    }
}
