package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Meeting-room bookings (issue 13): the jobs J50–J52 from MainActivity against the stand-ins, then SaleBookingHelpers' rules. */
@RunWith(RobolectricTestRunner::class)
class SaleBookingsJobsTest {
    private fun booking(id: Int, room: String, date: String, start: String, end: String) =
        SaleBooking(id, room, date, start, end, "Riunione", "", "", "", "", "MROSSI", "", "", "", "")

    @Test
    fun validationRefusesNonWorkingDaysOverlapsAndBadTimes() {
        val rooms = listOf(SaleRoom(1, "BLU", "Sala riunioni"))
        val existing = listOf(booking(1, "BLU", "2026-12-15", "09:00", "10:30"))
        fun error(date: String, start: String, end: String, editingId: Int? = null) = saleBookingValidationError(
            SaleBookingPayload("blu", date, start, end, "Riunione", listOf("MROSSI")), rooms, existing, editingId,
        )
        val nonWorking = "Non e possibile prenotare sale il sabato, la domenica o nei giorni festivi."
        assertEquals("", error("2026-12-15", "10:30", "11:00"))
        assertEquals("La sala selezionata e gia prenotata in questa fascia oraria.", error("2026-12-15", "10:00", "11:00"))
        assertEquals("", error("2026-12-15", "10:00", "11:00", editingId = 1))
        assertEquals(nonWorking, error("2026-12-19", "10:00", "11:00")) // a Saturday
        assertEquals(nonWorking, error("2026-12-08", "10:00", "11:00")) // Immaculate Conception, a Tuesday
        assertEquals(nonWorking, error("2026-04-06", "10:00", "11:00")) // Easter Monday
        assertEquals("Inserisci gli orari nel formato HH:mm.", error("2026-12-15", "9:00", "10:00"))
        assertEquals("Ora fine deve essere maggiore di ora inizio.", error("2026-12-15", "11:00", "10:00"))
    }

    @Test
    fun businessDatesSkipWeekendsAndHolidays() {
        assertEquals(LocalDate.of(2026, 12, 21), normalizeSaleBusinessDate(LocalDate.of(2026, 12, 19)))
        assertEquals(LocalDate.of(2026, 12, 28), moveSaleBusinessDate(LocalDate.of(2026, 12, 24), 1))
        assertEquals(LocalDate.of(2025, 4, 18), moveSaleBusinessDate(LocalDate.of(2025, 4, 22), -1))
    }

    @Test
    fun timelineLanesSplitOnlyOverlappingBookings() {
        val layouts = saleBookingTimelineLayouts(
            listOf(
                booking(1, "BLU", "2026-12-15", "09:00", "10:00"),
                booking(2, "VERDE", "2026-12-15", "09:30", "11:00"),
                booking(3, "GIALLA", "2026-12-15", "10:00", "10:30"),
                booking(4, "BLU", "2026-12-15", "12:00", "11:00"),
            ),
        )
        assertEquals(listOf(0, 1, 0), layouts.map { it.lane })
        assertEquals(listOf(2, 2, 2), layouts.map { it.laneCount })
        assertEquals(8 to 19, saleBookingTimelineBounds(layouts.map { it.booking }))
    }
}
