/*
 * Tests meeting-room bookings: three journeys from MainActivity that view, create, edit and delete
 * bookings, then direct checks of the validation, business-date and timeline helpers. The journeys
 * take a seeded booking on a working day from the portal store, move the week strip to its week
 * and select its day before acting. Changes are confirmed by polling the live store records, and a
 * push intent handed to S3NotificationCenter opens the editor without navigating. The helper tests
 * pin messages, holiday handling and lane layout with fixed inputs.
 */
package it.ixvoria.s3app.ui

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload
import it.ixvoria.s3app.data.SaleRoom
import it.ixvoria.s3app.notifications.S3NotificationCenter
import it.ixvoria.s3app.stubs.s
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Meeting-room bookings (issue 13): the jobs J50–J52 from MainActivity against the stand-ins, then SaleBookingHelpers' rules. */
@RunWith(RobolectricTestRunner::class)
class SaleBookingsJobsTest {
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    /**
     * The live store record with that id, so reading it after an edit shows the new values; first
     * fails once the id is gone.
     */
    private fun seeded(id: Int) = app.portal.store.bookings.first { it.optInt("id") == id }

    /** Logs in, opens "Sala riunioni" from Home and selects [day] in the week strip. */
    private fun openDay(day: LocalDate) {
        app.login()
        app.compose.onNodeWithText("Sala riunioni").performClick()
        app.waitForText("Prenotazioni sale")
        // The strip opens on today's business date, so its Monday is compared with the wanted
        // day's Monday and one arrow press is made when they differ; that press reaches only the
        // adjacent week.
        val shownMonday = saleBookingWeekRange(normalizeSaleBusinessDate(LocalDate.now())).first
        val wantedMonday = saleBookingWeekRange(day).first
        if (shownMonday != wantedMonday) app.compose.onNodeWithText(if (wantedMonday < shownMonday) "‹" else "›").performClick()
        // The cell is found by its short upper-cased Italian weekday and day number, e.g. MAR and
        // 15 for a Tuesday the 15th.
        val weekday = day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ITALY).uppercase(Locale.ITALY)
        val cell = hasText(weekday) and hasText("${day.dayOfMonth}") and hasClickAction()
        // The cell counts the day's bookings once they are loaded.
        app.waitUntil { app.compose.onAllNodes(cell and hasText("0").not()).fetchSemanticsNodes().isNotEmpty() }
        app.compose.onNode(cell).performClick()
        scrollTo(saleBookingDayTitle(day))
    }

    /** Scrolls the overlay's list (the last vertical lazy list: the Home tab's lies under it) to [text], once a reload has shown it. */
    private fun scrollTo(text: String) {
        // Substring match, since slots and titles sit inside longer texts.
        fun scroll() = app.compose.onAllNodes(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .onLast().performScrollToNode(hasText(text, substring = true))
        // Up to five seconds of silent retries, then one last call that fails with the real error
        // if the text never shows.
        runCatching { app.waitUntil(5_000) { runCatching { scroll() }.isSuccess } }
        scroll()
    }

    /** The first seeded booking on a working day (the seed puts them on this week's Tuesday and Thursday). */
    private fun workingDayBooking() = listOf(1, 2).map(::seeded).first { !isNonWorkingDay(LocalDate.parse(it.s("dataPrenotazione"))) }

    @Test
    fun j50_seeBookingsByDayAndRoom() {
        val booking = workingDayBooking()
        // The slot as start-end, the text the list shows for a booking.
        val slot = "${booking.s("oraInizio")}-${booking.s("oraFine")}"
        openDay(LocalDate.parse(booking.s("dataPrenotazione")))
        scrollTo(slot)
        app.waitForText(booking.s("note"), substring = true)
        // Another room's chip hides the booking; "Tutte" shows it again.
        scrollTo("Tutte")
        // Whichever of the two room codes differs from the booking's room.
        val otherRoom = listOf("BLU", "VERDE").first { it != booking.s("codSala") }
        app.compose.onNodeWithText(otherRoom).performClick()
        // The booking is hidden once no node contains its slot.
        app.waitUntil { app.compose.onAllNodes(hasText(slot, substring = true)).fetchSemanticsNodes().isEmpty() }
        app.compose.onNodeWithText("Tutte").performClick()
        scrollTo(slot)
    }

    @Test
    fun j51_bookRoom() {
        val booking = workingDayBooking()
        val day = booking.s("dataPrenotazione")
        openDay(LocalDate.parse(day))
        app.compose.onNodeWithContentDescription("Nuova prenotazione sala").performClick()
        app.waitForText("Nuova prenotazione")
        // The room chip inside the dialog, not a room code shown in the overlay behind it.
        app.compose.onNode(hasText(booking.s("codSala")) and hasAnyAncestor(isDialog())).performClick()
        app.compose.onNode(hasSetTextAction() and hasText("Inizio")).performTextReplacement(booking.s("oraInizio"))
        app.compose.onNode(hasSetTextAction() and hasText("Fine")).performTextReplacement(booking.s("oraFine"))
        app.compose.onNode(hasSetTextAction() and hasText("Note")).performTextInput("Colloquio")
        // The seeded booking holds that room and slot: refused with the code's message.
        app.compose.onNodeWithText("La sala selezionata e gia prenotata in questa fascia oraria.").assertExists()
        app.compose.onNodeWithText("Prenota").assertIsNotEnabled()
        // 17:00-18:00 no longer overlaps the seeded slot, so the following Prenota click saves.
        app.compose.onNode(hasSetTextAction() and hasText("Inizio")).performTextReplacement("17:00")
        app.compose.onNode(hasSetTextAction() and hasText("Fine")).performTextReplacement("18:00")
        app.compose.onNodeWithText("Prenota").performClick()
        app.waitUntil { app.portal.store.bookings.any { it.s("note") == "Colloquio" } }
        val saved = app.portal.store.bookings.first { it.s("note") == "Colloquio" }
        // Each field is read as a string; partecipantiCodici holds only the current user.
        assertEquals(
            listOf(booking.s("codSala"), day, "17:00", "18:00", "mario.rossi"),
            listOf("codSala", "dataPrenotazione", "oraInizio", "oraFine", "partecipantiCodici").map { saved.s(it) },
        )
        scrollTo("17:00-18:00")
    }

    @Test
    fun j52_editAndDeleteBookingFromPush() {
        val booking = workingDayBooking()
        val id = booking.optInt("id")
        app.login()
        // A "sale-bookings" push opens the overlay on the booking's day with its editor.
        app.compose.runOnUiThread {
            // The extras carry the route, the booking id as text and its date, as a push's tap
            // would.
            S3NotificationCenter.handleIntent(
                Intent(app.compose.activity, MainActivity::class.java).putExtra(S3NotificationCenter.EXTRA_ROUTE, "sale-bookings")
                    .putExtra(S3NotificationCenter.EXTRA_BOOKING_ID, "$id").putExtra(S3NotificationCenter.EXTRA_BOOKING_DATE, booking.s("dataPrenotazione"))
            )
        }
        app.waitForText("Modifica prenotazione")
        app.compose.onNode(hasSetTextAction() and hasText("Fine")).performTextReplacement("18:30")
        app.compose.onNodeWithText("Salva").performClick()
        // Polls the stored record until the new end time lands; utenteModificaCode then holds the
        // editor's code.
        app.waitUntil { seeded(id).s("oraFine") == "18:30" }
        assertEquals("MROSSI", seeded(id).s("utenteModificaCode"))
        val slot = "${booking.s("oraInizio")}-18:30"
        scrollTo(slot)
        app.compose.onNode(hasText(slot, substring = true) and hasClickAction()).performClick()
        // Cancella only asks for confirmation; the booking goes when Elimina is pressed.
        app.compose.onNodeWithText("Cancella").performClick()
        app.compose.onNodeWithText("Eliminare la prenotazione?").assertExists()
        app.compose.onNodeWithText("Elimina").performClick()
        // Deletion is checked twice: the record leaves the store, then the slot leaves the screen.
        app.waitUntil { app.portal.store.bookings.none { it.optInt("id") == id } }
        app.waitUntil { app.compose.onAllNodes(hasText(slot, substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * A booking where only id, room, date and times vary; the creator code is fixed.
     */
    private fun booking(id: Int, room: String, date: String, start: String, end: String) =
        SaleBooking(id, room, date, start, end, "Riunione", "", "", "", "", "MROSSI", "", "", "", "")

    @Test
    fun validationRefusesNonWorkingDaysOverlapsAndBadTimes() {
        val rooms = listOf(SaleRoom(1, "BLU", "Sala riunioni"))
        val existing = listOf(booking(1, "BLU", "2026-12-15", "09:00", "10:30"))
        // The payload names room blu in lower case against the BLU room, and the overlap is still
        // found, so the room match ignores case; an empty string means no error, and editingId
        // leaves that booking out of the overlap check.
        fun error(date: String, start: String, end: String, editingId: Int? = null) = saleBookingValidationError(
            SaleBookingPayload("blu", date, start, end, "Riunione", listOf("MROSSI")), rooms, existing, editingId,
        )
        val nonWorking = "Non e possibile prenotare sale il sabato, la domenica o nei giorni festivi."
        // Starting at 10:30, exactly when the other booking ends, is no overlap: the end is
        // exclusive.
        assertEquals("", error("2026-12-15", "10:30", "11:00"))
        assertEquals("La sala selezionata e gia prenotata in questa fascia oraria.", error("2026-12-15", "10:00", "11:00"))
        // Editing booking 1 does not clash with its own slot.
        assertEquals("", error("2026-12-15", "10:00", "11:00", editingId = 1))
        assertEquals(nonWorking, error("2026-12-19", "10:00", "11:00")) // a Saturday
        assertEquals(nonWorking, error("2026-12-08", "10:00", "11:00")) // Immaculate Conception, a Tuesday
        assertEquals(nonWorking, error("2026-04-06", "10:00", "11:00")) // Easter Monday
        // A one-digit hour fails the HH:mm check.
        assertEquals("Inserisci gli orari nel formato HH:mm.", error("2026-12-15", "9:00", "10:00"))
        // An end before the start is refused with its own message.
        assertEquals("Ora fine deve essere maggiore di ora inizio.", error("2026-12-15", "11:00", "10:00"))
    }

    @Test
    fun businessDatesSkipWeekendsAndHolidays() {
        // A Saturday moves forward to the Monday.
        assertEquals(LocalDate.of(2026, 12, 21), normalizeSaleBusinessDate(LocalDate.of(2026, 12, 19)))
        // From Thursday the 24th, one business day forward skips the 25th and 26th and the
        // weekend, landing on Monday the 28th.
        assertEquals(LocalDate.of(2026, 12, 28), moveSaleBusinessDate(LocalDate.of(2026, 12, 24), 1))
        // Back one from the Tuesday after Easter skips Easter Monday and the weekend, landing on
        // Friday the 18th.
        assertEquals(LocalDate.of(2025, 4, 18), moveSaleBusinessDate(LocalDate.of(2025, 4, 22), -1))
    }

    @Test
    fun timelineLanesSplitOnlyOverlappingBookings() {
        // Bookings 1 and 2 overlap and take lanes 0 and 1; booking 3 starts when 1 ends, so it
        // reuses lane 0. Booking 4 ends before it starts and is left out, leaving three layouts;
        // rooms play no part in the lanes.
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
        // The bounds come as whole hours, 8 to 19, even though these bookings span only 09:00 to
        // 11:00.
        assertEquals(8 to 19, saleBookingTimelineBounds(layouts.map { it.booking }))
    }
}
