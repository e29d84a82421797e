/*
 * Shows one day of room bookings as a swipeable card whose pages stand for neighbouring dates.
 * SaleBookingDayCalendar hosts a pager of 10,001 pages that starts in the middle. A collector
 * turns each page change into repeated previous-day or next-day callbacks, so the caller moves
 * selectedDate and supplies new bookings. Each page works out its own date relative to the current
 * centre page and hands it to SaleBookingDayCalendarContent, which draws a header and, when rooms
 * exist, SaleBookingTimeline. The timeline places bookings on an hour grid in side-by-side lanes
 * and draws each as a clickable SaleBookingTimelineEvent that calls onEdit.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.PortalUser
import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleRoom
import java.time.LocalDate
import kotlin.math.abs

@Composable
fun SaleBookingDayCalendar(
    rooms: List<SaleRoom>,
    selectedDate: LocalDate,
    bookings: List<SaleBooking>,
    allBookings: List<SaleBooking>,
    selectedRoom: String,
    portalUsers: List<PortalUser>,
    onPreviousDay: () -> Unit,
    onNextDay: () -> Unit,
    onEdit: (SaleBooking) -> Unit
) {
    // The page count is 10,001, with 5,000 pages on each side of the start page, so the pager can
    // be swiped very far in either direction while still having a fixed size.
    val dayPager = rememberPagerState(initialPage = DAY_PAGE_ZERO, pageCount = { DAY_PAGE_ZERO * 2 + 1 })
    // centerPage is the page that currently shows selectedDate, and every other page takes its
    // date as an offset from it. It is held as state so that page contents recompose with new
    // offsets once it moves.
    var centerPage by remember { mutableStateOf(DAY_PAGE_ZERO) }
    // rememberUpdatedState lets the effect, which is launched once per pager, always call the
    // newest callbacks rather than the ones captured at first composition.
    val latestPreviousDay = rememberUpdatedState(onPreviousDay)
    val latestNextDay = rememberUpdatedState(onNextDay)

    // Turn pager swipes into one day-navigation callback per page moved.
    LaunchedEffect(dayPager) {
        // snapshotFlow emits each new currentPage. For example, a jump from page 5000 to 5002
        // gives delta 2, so onNextDay runs twice and centerPage becomes 5002; that page then shows
        // the caller's bookings for the new date. A delta of 0 does nothing.
        snapshotFlow { dayPager.currentPage }.collect { page ->
            val delta = page - centerPage
            when {
                delta > 0 -> {
                    repeat(delta) { latestNextDay.value() }
                    centerPage = page
                }
                delta < 0 -> {
                    repeat(-delta) { latestPreviousDay.value() }
                    centerPage = page
                }
            }
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.84f)
        )
    ) {
        HorizontalPager(
            state = dayPager,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 0.dp),
            pageSpacing = 28.dp
        ) { page ->
            val pageDate = saleBookingBusinessDateOffset(selectedDate, page - centerPage)
            // The centre page reuses the bookings passed in. Neighbour pages, which are visible
            // while swiping, filter allBookings for their own date and the selected room through
            // saleBookingBookingsOn.
            val pageBookings = if (page == centerPage) {
                bookings
            } else {
                saleBookingBookingsOn(pageDate, allBookings, selectedRoom)
            }
            SaleBookingDayCalendarContent(
                rooms = rooms,
                selectedDate = pageDate,
                bookings = pageBookings,
                portalUsers = portalUsers,
                onEdit = onEdit,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Moves the date one step at a time through moveSaleBusinessDate rather than adding days directly,
 * so every step follows that function's rules. An offset of 0 returns date unchanged; an offset of
 * -3 sets step to -1 and calls the function three times.
 */
private fun saleBookingBusinessDateOffset(date: LocalDate, offset: Int): LocalDate {
    val step = when {
        offset > 0 -> 1L
        offset < 0 -> -1L
        else -> return date
    }
    var result = date
    repeat(abs(offset)) {
        result = moveSaleBusinessDate(result, step)
    }
    return result
}

@Composable
fun SaleBookingDayCalendarContent(
    rooms: List<SaleRoom>,
    selectedDate: LocalDate,
    bookings: List<SaleBooking>,
    portalUsers: List<PortalUser>,
    onEdit: (SaleBooking) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = saleBookingDayTitle(selectedDate),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The badge shows the number of bookings passed in for this date.
            TicketBadge(bookings.size.toString(), S3Palette.gold)
        }

        // rooms is only checked for emptiness here; the timeline draws bookings without it.
        if (rooms.isEmpty()) {
            Text(
                text = "Nessuna sala attiva disponibile.",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            SaleBookingTimeline(
                bookings = bookings,
                portalUsers = portalUsers,
                onEdit = onEdit
            )
        }
    }
}

@Composable
private fun SaleBookingTimeline(
    bookings: List<SaleBooking>,
    portalUsers: List<PortalUser>,
    onEdit: (SaleBooking) -> Unit
) {
    // Both results are remembered per bookings list, so the bounds and lane layouts are recomputed
    // only when the list changes. timeRange holds the first and last hour of the grid.
    val timeRange = remember(bookings) { saleBookingTimelineBounds(bookings) }
    val layouts = remember(bookings) { saleBookingTimelineLayouts(bookings) }
    val scrollState = rememberScrollState()
    val totalHours = timeRange.second - timeRange.first
    val hourHeight = 72.dp
    val topInset = 18.dp
    // For example, hours 8 to 20 give 12 hours, so the timeline is 12 × 72dp plus 2 × 18dp of
    // inset, which is 900dp.
    val timelineHeight = hourHeight * totalHours + topInset * 2
    // The visible box is capped at 620dp, so a taller timeline, such as the 900dp one, scrolls
    // vertically inside it.
    val scrollViewportHeight = when {
        timelineHeight > 620.dp -> 620.dp
        else -> timelineHeight
    }
    val labelWidth = 46.dp
    val laneSpacing = 6.dp

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(scrollViewportHeight)
            .verticalScroll(scrollState)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(timelineHeight),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier
                    .width(labelWidth)
                    .fillMaxHeight()
            ) {
                (timeRange.first..timeRange.second).forEach { hour ->
                    val label = String.format("%02d:00", hour)
                    // The hour range is inclusive, so 8..20 draws 13 labels, one per grid line.
                    // The -7dp shift moves each label up so that it sits across its line rather
                    // than below it.
                    val hourOffset = topInset + (hourHeight * (hour - timeRange.first))
                    Text(
                        text = label,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(y = hourOffset - 7.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
                    )
                }
            }

            // BoxWithConstraints supplies the width left after the label column and the row
            // spacing, and that width is split into lanes.
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                val availableWidth = maxWidth
                Box(modifier = Modifier.fillMaxSize()) {
                    (timeRange.first..timeRange.second).forEach { hour ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(1.dp)
                                .offset(y = topInset + (hourHeight * (hour - timeRange.first)))
                                .background(S3Palette.slate.copy(alpha = 0.16f))
                        )
                    }

                    // The message is drawn over the empty grid, 24dp below its top.
                    if (bookings.isEmpty()) {
                        Text(
                            text = "Nessuna prenotazione",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 24.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    layouts.forEach { layout ->
                        val totalLanes = layout.laneCount.coerceAtLeast(1)
                        // For example, 300dp with 3 lanes gives (300 − 2 × 6) / 3 = 96dp per lane,
                        // and lane 2 then starts at (96 + 6) × 2 = 204dp.
                        val laneWidth = (availableWidth - (laneSpacing * (totalLanes - 1))) / totalLanes
                        val laneOffset = (laneWidth + laneSpacing) * layout.lane
                        // Minutes are counted from the grid's first hour. A 09:30 start (minute
                        // 570) on a grid starting at 8 (minute 480) is 1.5 hours down, so it is
                        // placed at 18 + 108 = 126dp from the top.
                        val eventTop = topInset + (hourHeight * ((layout.startMinute - (timeRange.first * 60)).toFloat() / 60f))
                        // Heights below 44dp are raised to 44dp, so a 30-minute booking, which
                        // would be 36dp, is drawn 44dp tall.
                        val eventHeight = (hourHeight * ((layout.endMinute - layout.startMinute).toFloat() / 60f)).let {
                            if (it < 44.dp) 44.dp else it
                        }
                        SaleBookingTimelineEvent(
                            booking = layout.booking,
                            portalUsers = portalUsers,
                            onClick = { onEdit(layout.booking) },
                            modifier = Modifier
                                .offset(x = laneOffset, y = eventTop)
                                .width(laneWidth)
                                .height(eventHeight)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun SaleBookingTimelineEvent(
    booking: SaleBooking,
    portalUsers: List<PortalUser>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both the background and the text colour come from the room code, so all bookings in one room
    // share the same colours.
    val background = saleRoomColor(booking.codSala)
    val foreground = saleBookingTimelineForeground(booking.codSala)
    // clip comes before background and clickable, so both the fill and the click feedback follow
    // the rounded shape. Padding comes last, so the whole box, padding included, responds to
    // clicks.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(background.copy(alpha = 0.92f))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "${booking.oraInizio}-${booking.oraFine}",
            color = foreground,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Text(
            text = booking.codSala,
            color = foreground,
            style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.SemiBold),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The participant codes are turned into text against portalUsers by
        // saleBookingParticipantLabel, and the result is cut off after two lines.
        Text(
            text = saleBookingParticipantLabel(booking.participantCodes, portalUsers),
            color = foreground.copy(alpha = 0.88f),
            style = MaterialTheme.typography.labelSmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
        // The note line is left out entirely when the note is blank.
        if (booking.note.isNotBlank()) {
            Text(
                text = booking.note,
                color = foreground.copy(alpha = 0.88f),
                style = MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * This is the start page of the day pager. With a page count of 2 × 5000 + 1, the user can swipe
 * 5,000 pages back or forward from it.
 */
private const val DAY_PAGE_ZERO = 5_000
