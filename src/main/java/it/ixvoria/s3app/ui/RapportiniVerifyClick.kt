package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import it.ixvoria.s3app.data.RapportiniCalendarData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RapportiniVerifyClick(
    private val activeDate: String,
    private val scope: CoroutineScope,
    private val manualVerificationInFlightDate: MutableState<String?>,
    private val viewModel: S3ViewModel,
    private val monthCache: SnapshotStateMap<String, RapportiniCalendarData>,
    private val calendar: RapportiniCalendarData,
    private val selectedMonth: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Set before launching, so the label shows progress at once.
        manualVerificationInFlightDate.value = activeDate
        // The month shown at the click, the one that holds activeDate.
        val month = selectedMonth.value
        scope.launch {
            try {
                viewModel.markRapportinoDayVerified(activeDate)
                // The date is stored under its own month, even if another month is shown by the time
                // the call returns. The calendar captured at click time is the fallback.
                val currentCalendar = monthCache[month] ?: calendar
                monthCache[month] = currentCalendar.copy(
                    manualVerificationDates = currentCalendar.manualVerificationDates + activeDate,
                )
            } catch (error: CancellationException) {
                // Rethrown so that cancelling scope is not shown to the user as an error.
                throw error
            } catch (error: Throwable) {
                viewModel.showError(error.message ?: "Impossibile segnare il giorno come verificato.")
            } finally {
                // Cleared only if no other date has taken the in-flight slot meanwhile.
                if (manualVerificationInFlightDate.value == activeDate) manualVerificationInFlightDate.value = null
            }
        }
    }
}
