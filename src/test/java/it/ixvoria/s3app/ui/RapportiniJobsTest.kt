package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.RapportiniCalendarData
import it.ixvoria.s3app.data.RapportiniWorkWeekHours
import it.ixvoria.s3app.data.RapportinoRecord
import java.time.LocalDate
import java.time.YearMonth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rapportini (issue 10): the jobs J32–J34 from MainActivity against the stand-ins, then the calendar's rules. */
@RunWith(RobolectricTestRunner::class)
class RapportiniJobsTest {
    private val today = LocalDate.of(2026, 12, 15) // a Tuesday
    private val friday = LocalDate.of(2026, 12, 11)
    private val fourHourFridays = RapportiniWorkWeekHours(hasCustomHours = true, ven = 4.0)

    private fun report(day: LocalDate, hours: Double) =
        RapportinoRecord("$day", "$day", "ACME", "Mario Rossi", "MROSSI", "", "ASS", "", "09:00", "", "", "13:00", hours, 0.0, hours, "")

    @Test
    fun dayStateFollowsHoursAndWorkWeek() {
        val thursday = friday.minusDays(1)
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
        val stats = rapportiniMonthStats(calendar, YearMonth.of(2026, 12), today)
        // Eleven working days up to the 15th: the 1st verified and Friday the 11th covered, the 15th under.
        assertEquals(MonthStats(okDays = 2, underDays = 1, missingDays = 8, reports = 3, totalHours = 7.5), stats)
        assertEquals("4,5h", formatRapportiniHours(rapportiniDayGroup(calendar.items, "2026-12-11").totalHours))
    }
}
