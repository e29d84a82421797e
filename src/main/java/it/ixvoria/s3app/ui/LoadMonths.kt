/*
 * Loads several months at the same time in the receiver scope, each through the single-month
 * loader that updates the shared cache and loading flags.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import it.ixvoria.s3app.data.RapportiniCalendarData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.loadMonths(
    months: List<String>,
    force: Boolean,
    monthCache: SnapshotStateMap<String, RapportiniCalendarData>,
    loadingMonths: SnapshotStateMap<String, Boolean>,
    viewModel: S3ViewModel,
) {
    // Starts one async job per month, and awaitAll suspends until every job finishes. Each month
    // catches its own errors, so one failure does not cancel the others; an empty list returns at
    // once.
    months
        .map { month ->
            async {
                loadMonthCalendar(
                    force = force,
                    monthCache = monthCache,
                    month = month,
                    loadingMonths = loadingMonths,
                    viewModel = viewModel
                )
            }
        }
        .awaitAll()
}
