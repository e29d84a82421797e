/*
 * Tests the monthly reports calendar: three journeys through MainActivity that browse months, open
 * a day and mark it verified, then direct calls on the day-state and month-stats functions with
 * fixed dates. The journeys find seeded reports in the portal store by catId, so their days follow
 * the seed, and step back one month when a day lies outside the current one. The calendar sits
 * inside a vertical lazy list, so selectDay and scrollTo scroll that list before tapping or
 * checking text.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.data.RapportiniCalendarData
import it.ixvoria.s3app.data.RapportiniWorkWeekHours
import it.ixvoria.s3app.data.RapportinoRecord
import it.ixvoria.s3app.stubs.s
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rapportini (issue 10): the jobs J32–J34 from MainActivity against the stand-ins, then the calendar's rules. */
@RunWith(RobolectricTestRunner::class)
class RapportiniJobsTest {
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    /**
     * Fixed dates keep the direct tests independent of the real day; today is the Tuesday after
     * that Friday.
     */
    private val today = LocalDate.of(2026, 12, 15) // a Tuesday
    private val friday = LocalDate.of(2026, 12, 11)
    /**
     * Only Friday gets custom hours, 4; Thursday keeps its usual target, which the Under case at 4
     * hours relies on.
     */
    private val fourHourFridays = RapportiniWorkWeekHours(hasCustomHours = true, ven = 4.0)

    /**
     * The Italian month name with its first letter upper-cased, a space and the year, e.g.
     * Dicembre 2026.
     */
    private fun monthTitle(month: YearMonth) =
        month.month.getDisplayName(TextStyle.FULL, Locale.ITALY).replaceFirstChar { it.uppercase(Locale.ITALY) } + " ${month.year}"

    /** The seeded day of one of mario.rossi's reports (6001: 8.5 h, 6002: 4 h, 6003: 8 h on day 10 of last month). */
    private fun reportDay(id: Int) = LocalDate.parse(app.portal.store.rapportini.first { it.optInt("catId") == id }.s("dataRapportoIso"))

    /** Opens the tab, which shows the current month. */
    private fun openRapportini() {
        app.openTab("Rapportini")
        app.waitForText(monthTitle(YearMonth.now()))
    }

    /**
     * Steps back to the month of [day] when needed and taps its cell once it shows the day's [hours].
     * A lower row of the calendar can be cut by the list's bottom edge, so the list first scrolls the
     * whole cell into view (a tap on a sliver may miss it).
     */
    private fun selectDay(day: LocalDate, hours: String) {
        // A single step back, so only a day in the current or the previous month is reached.
        if (YearMonth.from(day) != YearMonth.now()) app.compose.onNodeWithContentDescription("Mese precedente").performClick()
        // The cell is ready once one node shows both the day number and the hours.
        app.waitUntil { app.compose.onAllNodes(hasText("${day.dayOfMonth}") and hasText(hours)).fetchSemanticsNodes().isNotEmpty() }
        val cell = app.compose.onNode(hasText("${day.dayOfMonth}") and hasClickAction())
        // How far the cell's bottom lies below the list's bottom, in root pixels; zero or negative
        // means the cell is fully visible.
        val hidden = cell.fetchSemanticsNode().run { positionInRoot.y + size.height } - list().fetchSemanticsNode().boundsInRoot.bottom
        // ScrollBy moves the list down by exactly that hidden part.
        if (hidden > 0) list().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, hidden) }
        cell.performClick()
    }

    /**
     * The last vertical list with a scroll-to-index action is the tab's; onLast picks it when an
     * earlier list is also in the tree.
     */
    private fun list() = app.compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).onLast()

    /** Scrolls the tab's list to [text], once the day's (re)load has shown it. */
    private fun scrollTo(text: String) {
        // performScrollToNode throws while no item matches: the loop retries for up to five
        // seconds and swallows its timeout, then one last call fails the test with the real error
        // if the text never shows.
        fun scroll() = list().performScrollToNode(hasText(text))
        runCatching { app.waitUntil(5_000) { runCatching { scroll() }.isSuccess } }
        scroll()
        app.compose.onNodeWithText(text).assertExists()
    }

    @Test
    fun j32_browseMonthCalendar() {
        app.login()
        openRapportini()
        // A right swipe on the horizontal pager goes to the previous month.
        app.compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)).performTouchInput { swipeRight() }
        val previous = YearMonth.now().minusMonths(1)
        app.waitForText(monthTitle(previous))
        // The last month holds report 6003 (8 h on the 10th), maybe the other two as well.
        app.waitUntil { app.compose.onAllNodes(hasText("10") and hasText("8h")).fetchSemanticsNodes().isNotEmpty() }
        // Sums the seeded hours of those reports that fall in last month; if only 6003 does, 8.0.
        val hours = mapOf(6001 to 8.5, 6002 to 4.0, 6003 to 8.0).filterKeys { YearMonth.from(reportDay(it)) == previous }.values.sum()
        scrollTo("Ore del mese")
        // Clickable nodes are excluded, so a day cell showing the same hours is not taken for the
        // month total.
        app.compose.onNode(hasText(formatRapportiniHours(hours)) and hasClickAction().not()).assertExists()
        app.compose.onNodeWithText("Oggi").performClick()
        app.waitForText(monthTitle(YearMonth.now()))
    }

    @Test
    fun j33_selectDayAndSeeItsReports() {
        app.login()
        openRapportini()
        selectDay(reportDay(6002), "4h")
        scrollTo("Beta Costruzioni S.r.l.")
        app.compose.onNodeWithText("Commessa ASS / NET").assertExists()
        app.compose.onNodeWithText("09:00-13:00 · 4h").assertExists()
    }

    @Test
    fun j34_markDayVerified() {
        val day = reportDay(6002)
        app.login()
        openRapportini()
        selectDay(day, "4h")
        scrollTo("Segna come verificato")
        app.compose.onNodeWithText("Segna come verificato").performClick()
        // Waits on the store until the day's ISO date is recorded under the user's name.
        app.waitUntil { app.portal.store.manualVerifications["mario.rossi"].orEmpty().contains(day.toString()) }
        // After a reload from the portal the day still counts as verified.
        app.openTab("Home")
        openRapportini()
        selectDay(day, "4h")
        scrollTo("Giornata verificata manualmente.")
    }

    /**
     * A one-day record whose date fields both hold the day; only the day and hours vary between
     * calls.
     */
    private fun report(day: LocalDate, hours: Double) =
        RapportinoRecord("$day", "$day", "ACME", "Mario Rossi", "MROSSI", "", "ASS", "", "09:00", "", "", "13:00", hours, 0.0, hours, "")

    @Test
    fun dayStateFollowsHoursAndWorkWeek() {
        val thursday = friday.minusDays(1)
        // Friday at 4 h meets its 4-hour target; Thursday at 4 h is Under, at 0 h Missing unless
        // verified, which counts as Ok; Saturday and days after today get no state.
        assertEquals(DayState.Ok, rapportiniDayState(friday, 4.0, fourHourFridays, verified = false, today = today))
        assertEquals(DayState.Under, rapportiniDayState(thursday, 4.0, fourHourFridays, verified = false, today = today))
        assertEquals(DayState.Missing, rapportiniDayState(thursday, 0.0, fourHourFridays, verified = false, today = today))
        assertEquals(DayState.Ok, rapportiniDayState(thursday, 0.0, fourHourFridays, verified = true, today = today))
        assertNull(rapportiniDayState(friday.plusDays(1), 0.0, fourHourFridays, verified = false, today = today))
        assertNull(rapportiniDayState(today.plusDays(1), 0.0, fourHourFridays, verified = false, today = today))
    }

    @Test
    fun monthStatsCountDaysReportsAndHours() {
        val calendar = RapportiniCalendarData(
            items = listOf(report(friday, 2.0), report(friday, 2.5), report(today, 3.0)),
            manualVerificationDates = setOf("2026-12-01"),
            workWeek = fourHourFridays,
        )
        // Only days up to today are counted in the month.
        val stats = rapportiniMonthStats(calendar, YearMonth.of(2026, 12), today)
        // Eleven working days up to the 15th: the 1st verified and Friday the 11th covered, the 15th under.
        assertEquals(MonthStats(okDays = 2, underDays = 1, missingDays = 8, reports = 3, totalHours = 7.5), stats)
        // Friday's two reports add to 2.0 + 2.5 = 4.5, written with a comma and an h.
        assertEquals("4,5h", formatRapportiniHours(rapportiniDayGroup(calendar.items, "2026-12-11").totalHours))
    }
}
