/*
 * Shows a horizontal pager of month calendar cards, where each page's month comes from shifting
 * the selected month by that page's distance from centerPage. Each page takes its data from
 * monthCache or the view model and its loading flag from loadingMonths. Picking a date on a page
 * writes both the date and that page's month into the shared states. Because every page's month
 * depends on selectedMonth.value, changing it relabels all pages at once.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.RapportiniCalendarData

internal class RapportiniPagerItem(
    private val pagerState: PagerState,
    private val monthCache: SnapshotStateMap<String, RapportiniCalendarData>,
    private val viewModel: S3ViewModel,
    private val loadingMonths: SnapshotStateMap<String, Boolean>,
    private val activeDate: String,
    private val selectedMonth: MutableState<String>,
    private val selectedDate: MutableState<String>,
    private val centerPage: MutableState<Int>,
) {
    /**
     * The lambda is remembered per month key and state holder, so each page keeps one callback
     * across recompositions. It stores the month together with the date, so the day stays tied to
     * the page it was picked on.
     */
    @Composable
    private fun OnDateSelected(
        monthKey: String,
        selectedMonth: MutableState<String>,
        selectedDate: MutableState<String>,
    ): (String) -> Unit = remember(monthKey, selectedMonth, selectedDate) {
        { date ->
            selectedDate.value = date
            selectedMonth.value = monthKey
        }
    }

    @Composable
    private fun RapportiniCalendarPage(
        monthKey: String,
    ) {
        // Falls back to the view model's calendar only when it belongs to the same month
        var calendar = monthCache[monthKey]
        if (calendar == null && viewModel.rapportiniCalendar.monthKey == monthKey)
            calendar = viewModel.rapportiniCalendar
        // These are keyed on the MutableState holder, not its value, so they are built once per
        // holder and read the current month when invoked.
        val onPreviousMonth: () -> Unit = remember(selectedMonth) {
            previousMonthAction(selectedMonth)
        }
        val onNextMonth: () -> Unit = remember(selectedMonth) {
            nextMonthAction(selectedMonth)
        }
        val onCurrentMonth: () -> Unit = remember(selectedMonth) {
            resetToCurrentMonthAction(selectedMonth)
        }
        // Only the page whose month equals selectedMonth.value receives activeDate; every other
        // page gets an empty string, so at most one page marks an active day.
        RapportiniMonthCalendarCard(
            monthKey,
            calendar,
            loadingMonths[monthKey] == true,
            if (monthKey == selectedMonth.value) activeDate else "",
            OnDateSelected(monthKey, selectedMonth, selectedDate),
            onPreviousMonth,
            onNextMonth,
            onCurrentMonth,
        )
    }

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The offset is page minus centerPage: with centerPage 50, page 51 passes 1 and page 49
        // passes -1 to shiftMonth, and centerPage itself passes 0.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 0.dp),
            pageSpacing = 28.dp,
        ) { page ->
            RapportiniCalendarPage(monthKey = shiftMonth(selectedMonth.value, (page - centerPage.value).toLong()))
        }
    }
}
