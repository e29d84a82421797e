/*
 * Provides the pure helpers behind the room-booking screen: Monday-to-Friday week and business-day
 * navigation, per-day filtering and summaries of bookings, timeline bounds and lane layout, and
 * validation of a booking payload. Times travel as HH:mm strings and dates as ISO strings.
 * saleBookingMinutes and parseIsoLocalDate turn them into minutes and LocalDate, and the summary,
 * timeline and validation code drops or rejects values they cannot read. Room codes are compared
 * ignoring case, and a blank selected room means all rooms. A few MutableState extensions give
 * read and write access to screen state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import it.ixvoria.s3app.data.PortalUser
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload
import it.ixvoria.s3app.data.SaleRoom
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.MonthDay
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.max

internal fun saleBookingWeekRange(date: LocalDate): Pair<LocalDate, LocalDate> {
    // Steps back to the Monday of the same ISO week: a Sunday has value 7, so it moves back 6
    // days, and a Monday stays put. The range ends on Friday, so weekend dates are in no week.
    val monday = date.minusDays((date.dayOfWeek.value - DayOfWeek.MONDAY.value).toLong())
    return monday to monday.plusDays(4)
}

internal fun saleBookingWeekDays(date: LocalDate): List<LocalDate> {
    val (monday, _) = saleBookingWeekRange(date)
    return (0..4).map { monday.plusDays(it.toLong()) }
}

internal fun saleBookingWeekLabel(date: LocalDate): String {
    val (from, to) = saleBookingWeekRange(date)
    return "${formatDisplayDate(from)} - ${formatDisplayDate(to)}"
}

internal fun saleBookingDayTitle(date: LocalDate): String {
    val day = date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ITALY)
        .replaceFirstChar { it.uppercase(Locale.ITALY) }
    return "$day ${formatDisplayDate(date)}"
}

internal fun saleBookingBookingsOn(
    date: LocalDate,
    bookings: List<SaleBooking>,
    selectedRoom: String = ""
): List<SaleBooking> {
    // LocalDate.toString gives the ISO yyyy-MM-dd form, so stored booking dates must use exactly
    // that text to match.
    val isoDate = date.toString()
    return bookings
        .filter { booking ->
            booking.dataPrenotazione == isoDate &&
                (selectedRoom.isBlank() || booking.codSala.equals(selectedRoom, ignoreCase = true))
        }
        .sortedWith(compareBy(SaleBooking::oraInizio, SaleBooking::oraFine, SaleBooking::codSala))
}

internal fun saleBookingVisibleRooms(
    selectedRoom: String,
    rooms: List<SaleRoom>
): List<SaleRoom> =
    if (selectedRoom.isBlank()) rooms else rooms.filter { it.codSala.equals(selectedRoom, ignoreCase = true) }

internal fun saleBookingWeekSummaries(
    days: List<LocalDate>,
    bookings: List<SaleBooking>,
    selectedRoom: String
): Map<LocalDate, SaleBookingWeekDaySummary> {
    // Days are keyed by their ISO text so each booking's date string is looked up directly, and
    // bookings outside the given days are skipped.
    val dayByIso = days.associateBy { it.toString() }
    val summaries = mutableMapOf<LocalDate, Pair<Int, LinkedHashSet<String>>>()

    bookings.forEach { booking ->
        val day = dayByIso[booking.dataPrenotazione] ?: return@forEach
        if (selectedRoom.isNotBlank() && !booking.codSala.equals(selectedRoom, ignoreCase = true)) {
            return@forEach
        }
        // Each entry holds the booking count and the distinct room codes in first-seen order. A
        // day with no matching bookings gets no entry in the result.
        val current = summaries[day] ?: (0 to linkedSetOf())
        current.second.add(booking.codSala)
        summaries[day] = (current.first + 1) to current.second
    }

    return summaries.mapValues { (_, value) ->
        SaleBookingWeekDaySummary(count = value.first, colors = value.second.map { saleRoomColor(it) })
    }
}

internal fun saleBookingTimelineBounds(bookings: List<SaleBooking>): Pair<Int, Int> {
    // Unreadable times are ignored, and with no valid times the default 8 to 19 window is used.
    val starts = bookings.mapNotNull { saleBookingMinutes(it.oraInizio) }
    val ends = bookings.mapNotNull { saleBookingMinutes(it.oraFine) }
    // The window never starts later than 8: a first start at 07:30 (450 minutes) gives hour 7.
    val startHour = minOf(8, (starts.minOrNull() ?: 8 * 60) / 60)
    // Round the latest end up to the next full hour
    val endHour = maxOf(19, ((ends.maxOrNull() ?: 19 * 60) + 59) / 60)
    // The end stays at least one hour after the start and no later than 24. For example, a last
    // end at 20:15 gives (1215 + 59) / 60 = 21.
    val safeStart = startHour.coerceIn(0, 23)
    return safeStart to endHour.coerceIn(safeStart + 1, 24)
}

internal fun saleBookingTimelineLayouts(bookings: List<SaleBooking>): List<SaleBookingTimelineLayout> {
    // Bookings with unreadable times or an end not after the start are dropped and get no layout.
    val normalized = bookings.mapNotNull { booking ->
        val start = saleBookingMinutes(booking.oraInizio)
        val end = saleBookingMinutes(booking.oraFine)
        if (start == null || end == null || end <= start) {
            null
        } else {
            Triple(booking, start, end)
        }
    }
        .sortedWith(compareBy({ it.second }, { it.third }, { it.first.codSala }))

    // Pairs of (end minute, column) for bookings still overlapping the current one
    val active = mutableListOf<Pair<Int, Int>>()
    val layouts = mutableListOf<SaleBookingTimelineLayout>()
    var maxColumn = 0

    normalized.forEach { (booking, start, end) ->
        active.removeAll { it.first <= start }
        var column = 0
        // Takes the lowest free lane. For example, 09:00-10:00 gets lane 0, 09:30-11:00 gets lane
        // 1, and 10:00-10:30 reuses lane 0 because the first booking has ended.
        while (active.any { it.second == column }) column += 1
        active.add(end to column)
        maxColumn = max(maxColumn, column)
        layouts.add(
            SaleBookingTimelineLayout(
                booking = booking,
                startMinute = start,
                endMinute = end,
                lane = column,
                laneCount = 1
            )
        )
    }

    val columns = (maxColumn + 1).coerceAtLeast(1)
    // Every layout gets the same lane count: the widest overlap seen over the whole list, not per
    // overlapping group. In the example above, all three bookings report 2.
    return layouts.map { it.copy(laneCount = columns) }
}

// New Year, Epiphany, Liberation Day, Labour Day, Republic Day, Assumption, All Saints,
// Immaculate Conception, Christmas and St Stephen.
private val saleFixedHolidays = listOf(1 to 1, 1 to 6, 4 to 25, 5 to 1, 6 to 2, 8 to 15, 11 to 1, 12 to 8, 12 to 25, 12 to 26)
    .map { (month, day) -> MonthDay.of(month, day) }

/** Easter Sunday of the Gregorian calendar (anonymous Gregorian computus). */
private fun saleEasterSunday(year: Int): LocalDate {
    val a = year % 19
    val b = year / 100
    val c = year % 100
    val h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30
    val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
    val m = (a + 11 * h + 22 * l) / 451
    val monthAndDay = h + l - 7 * m + 114
    return LocalDate.of(year, monthAndDay / 31, monthAndDay % 31 + 1)
}

/** Rooms are not booked on Saturdays, Sundays and the Italian public holidays (Easter Monday too). */
internal fun isNonWorkingDay(date: LocalDate): Boolean =
    date.dayOfWeek == DayOfWeek.SATURDAY || date.dayOfWeek == DayOfWeek.SUNDAY ||
        MonthDay.from(date) in saleFixedHolidays || date == saleEasterSunday(date.year).plusDays(1)

internal fun MutableState<String>.setSelectedDate(date: String) {
    value = date
}

internal fun MutableState<String>.readSelectedRoom(): String = value

internal fun MutableState<String>.writeSelectedRoom(room: String) {
    value = room
}

internal fun MutableState<List<SaleBooking>>.readBookings(): List<SaleBooking> = value

internal fun writeEditorTarget(editorTarget: MutableState<SaleBookingEditorTarget?>, target: SaleBookingEditorTarget?) {
    editorTarget.value = target
}

internal fun normalizeSaleBusinessDate(date: LocalDate): LocalDate {
    var cursor = date
    // Moves forward to the first working day and returns a working day unchanged. It stops after
    // any run of weekends and holidays because every week has working weekdays.
    while (isNonWorkingDay(cursor)) cursor = cursor.plusDays(1)
    return cursor
}

internal fun moveSaleBusinessDate(date: LocalDate, direction: Long): LocalDate {
    var cursor = date.plusDays(direction)
    // Keeps stepping in the direction of travel past weekends and holidays, so +1 from a Friday
    // lands on the next Monday unless that day is a holiday. A direction of 0 on a non-working day
    // walks backwards.
    while (isNonWorkingDay(cursor)) {
        cursor = cursor.plusDays(if (direction > 0) 1 else -1)
    }
    return cursor
}

internal fun parseIsoLocalDate(value: String): LocalDate? =
    runCatching { LocalDate.parse(value.take(10)) }.getOrNull()

internal fun saleBookingMinutes(value: String): Int? {
    // After trimming, accepts only two-digit 24-hour times from 00:00 to 23:59: 9:00 and 24:00
    // give null, and 23:59 gives 1439.
    val match = Regex("""^([01]\d|2[0-3]):([0-5]\d)$""").matchEntire(value.trim()) ?: return null
    return match.groupValues[1].toInt() * 60 + match.groupValues[2].toInt()
}

internal fun saleBookingValidationError(
    payload: SaleBookingPayload,
    rooms: List<SaleRoom>,
    existingBookings: List<SaleBooking>,
    editingId: Int?
): String {
    // Checks run in a fixed order and the first failing one decides the message. An empty string
    // means the payload passed every check. Notes are trimmed only for this emptiness test, so the
    // length limit counts surrounding spaces.
    if (payload.codSala.isBlank() ||
        payload.dataPrenotazione.isBlank() ||
        payload.oraInizio.isBlank() ||
        payload.oraFine.isBlank() ||
        payload.note.trim().isBlank()
    ) {
        return "Compila tutti i campi obbligatori della prenotazione."
    }

    if (payload.partecipanti.isEmpty()) {
        return "Seleziona almeno una persona partecipante alla prenotazione."
    }

    if (payload.note.length > 250) {
        return "Le note possono contenere al massimo 250 caratteri."
    }

    val bookingDate = parseIsoLocalDate(payload.dataPrenotazione) ?: return "Inserisci una data valida."
    val start = saleBookingMinutes(payload.oraInizio)
    val end = saleBookingMinutes(payload.oraFine)
    if (start == null || end == null) return "Inserisci gli orari nel formato HH:mm."

    // Date and time formats are checked before this, so an unreadable time is reported ahead of a
    // holiday date.
    if (isNonWorkingDay(bookingDate)) {
        return "Non e possibile prenotare sale il sabato, la domenica o nei giorni festivi."
    }

    if (end <= start) return "Ora fine deve essere maggiore di ora inizio."

    val roomExists = rooms.any { it.codSala.equals(payload.codSala, ignoreCase = true) }
    if (!roomExists) return "La sala selezionata non e attiva o non esiste."

    // Overlap is half-open, so 10:00-11:00 does not clash with an existing 09:00-10:00 booking.
    // The booking being edited is excluded by id. An existing booking whose end cannot be read
    // counts as ending at 0 and so never conflicts.
    val conflict = existingBookings.any { booking ->
        booking.id != editingId &&
            booking.codSala.equals(payload.codSala, ignoreCase = true) &&
            booking.dataPrenotazione == payload.dataPrenotazione &&
            start < (saleBookingMinutes(booking.oraFine) ?: 0) &&
            end > (saleBookingMinutes(booking.oraInizio) ?: 0)
    }
    if (conflict) return "La sala selezionata e gia prenotata in questa fascia oraria."
    return ""
}

internal fun saleRoomColor(codSala: String): Color =
    when (codSala.trim().uppercase(Locale.ROOT)) {
        "BLU" -> Color(0xFF2563EB)
        "VERDE" -> Color(0xFF16A34A)
        "VIOLA" -> Color(0xFF7C3AED)
        "ARANCIO" -> Color(0xFFF97316)
        "GIALLA" -> Color(0xFFFACC15)
        else -> S3Palette.slate
    }

internal fun saleBookingTimelineForeground(codSala: String): Color =
    if (codSala.trim().uppercase(Locale.ROOT) == "GIALLA") S3Palette.ink else Color.White

internal fun userNameForSaleCode(code: String, users: List<PortalUser>): String {
    val trimmedCode = code.trim()
    // The first user whose code matches ignoring case wins. A missing user or a blank name falls
    // back to the trimmed code.
    return users.firstOrNull { user -> user.code.equals(trimmedCode, ignoreCase = true) }
        ?.name
        ?.takeIf { it.isNotBlank() }
        ?: trimmedCode
}

internal fun userLabelForSaleCode(code: String, users: List<PortalUser>): String {
    val trimmedCode = code.trim()
    val user = users.firstOrNull { candidate -> candidate.code.equals(trimmedCode, ignoreCase = true) }
    return when {
        // The code is shown alone when it would repeat the name. Otherwise the label is the name
        // followed by the code in parentheses.
        user == null || user.name.isNullOrBlank() || user.name == trimmedCode -> trimmedCode
        else -> "${user.name} ($trimmedCode)"
    }
}

internal fun saleBookingParticipantLabel(codes: List<String>, users: List<PortalUser>): String =
    codes.ifEmpty { null }
        ?.joinToString(", ") { code -> userNameForSaleCode(code, users) }
        ?: "Partecipanti non indicati"
