/*
 * Draws a horizontally swipeable week strip that shows sale bookings per day. SaleBookingWeekStrip
 * wraps a pager whose settled swipes become repeated previous-week or next-week callbacks, and it
 * renders each page as a week offset from selectedDate. SaleBookingWeekStripContent builds the day
 * list and per-day summaries for one week, then lays out a header with arrow buttons and one
 * SaleBookingWeekDayCell per day. The cell picks its colours from the non-working and selected
 * flags and draws a segmented colour bar plus a booking count.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import it.ixvoria.s3app.data.SaleBooking

import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun SaleBookingWeekStrip(
    selectedDate: LocalDate,
    bookings: List<SaleBooking>,
    selectedRoom: String,
    onPreviousWeek: () -> Unit,
    onNextWeek: () -> Unit,
    onSelectDate: (LocalDate) -> Unit,
) {
    // The pager starts on the middle page of 10001 pages, so the user can swipe up to 5000 weeks
    // in either direction from the first position.
    val centerPage = 5000
    val pagerState = rememberPagerState(
        initialPage = centerPage,
        pageCount = { centerPage * 2 + 1 },
    )
    // This is the page whose week matches selectedDate; every page computes its date relative to
    // it.
    var committedPage by remember { mutableStateOf(centerPage) }
    // The effect below is keyed only on pagerState, so it never restarts. These wrappers let it
    // call the latest callbacks that the caller passed in.
    val currentOnPreviousWeek by rememberUpdatedState(onPreviousWeek)
    val currentOnNextWeek by rememberUpdatedState(onNextWeek)

    // Each settled swipe is translated into the matching number of week steps.
    LaunchedEffect(pagerState) {
        // settledPage changes only once scrolling stops, so a fling across several pages is
        // handled as a single jump.
        snapshotFlow { pagerState.settledPage }.collect { page ->
            val offset = page - committedPage
            when {
                offset > 0 -> {
                    repeat(offset) { currentOnNextWeek() }
                    committedPage = page
                }
                offset < 0 -> {
                    repeat(-offset) { currentOnPreviousWeek() }
                    committedPage = page
                }
            }
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.84f)),
    ) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(horizontal = 0.dp),
            pageSpacing = 28.dp,
        ) { page ->
            val pageDate = selectedDate.plusWeeks((page - committedPage).toLong())
            // The page date is selectedDate shifted by this page's distance from committedPage.
            // While swiping from 5000, page 5001 shows the following week. Once the swipe settles,
            // committedPage moves to that page, so the settled page shows selectedDate's own week.
            SaleBookingWeekStripContent(
                selectedDate = normalizeSaleBusinessDate(pageDate),
                bookings = bookings,
                selectedRoom = selectedRoom,
                onPreviousWeek = onPreviousWeek,
                onNextWeek = onNextWeek,
                onSelectDate = onSelectDate,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
fun SaleBookingWeekStripContent(
    selectedDate: LocalDate,
    bookings: List<SaleBooking>,
    selectedRoom: String,
    onPreviousWeek: () -> Unit,
    onNextWeek: () -> Unit,
    onSelectDate: (LocalDate) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The day list is rebuilt only when the date changes. The summaries are recomputed when the
    // days, the bookings or the room filter change.
    val weekDays = remember(selectedDate) { saleBookingWeekDays(selectedDate) }
    val daySummaries = remember(weekDays, bookings, selectedRoom) {
        saleBookingWeekSummaries(weekDays, bookings, selectedRoom)
    }
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The arrows call the week callbacks directly. They do not scroll the pager, so
            // committedPage stays where it is.
            IconButton(onClick = onPreviousWeek) { Text("‹") }
            Text(
                text = saleBookingWeekLabel(selectedDate),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            IconButton(onClick = onNextWeek) { Text("›") }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            weekDays.forEach { day ->
                val summary = daySummaries[day] ?: SaleBookingWeekDaySummary()
                // A day counts as selected only when it equals the date passed in. From the strip,
                // that date is the normalized page date.
                SaleBookingWeekDayCell(
                    date = day,
                    selected = day == selectedDate,
                    isNonWorkingDay = isNonWorkingDay(day),
                    colors = summary.colors,
                    bookingCount = summary.count,
                    onClick = { onSelectDate(day) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun SaleBookingWeekDayCell(
    date: LocalDate,
    selected: Boolean,
    isNonWorkingDay: Boolean,
    colors: List<Color>,
    bookingCount: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val selectedBackground = S3Palette.slate
    // The non-working check comes first, so its red styling wins even when that day is also the
    // selected one. The text colours below follow the same order.
    val backgroundColor = when {
        isNonWorkingDay -> S3Palette.priorityRed.copy(alpha = 0.22f)
        selected -> selectedBackground
        else -> S3Palette.slate.copy(alpha = 0.08f)
    }
    val primaryTextColor = when {
        isNonWorkingDay -> S3Palette.priorityRed
        selected -> Color.White
        else -> MaterialTheme.colorScheme.onSurface
    }
    val secondaryTextColor = when {
        isNonWorkingDay -> S3Palette.priorityRed.copy(alpha = 0.82f)
        selected -> Color.White.copy(alpha = 0.78f)
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    // Clicks are turned off for non-working days, so onSelectDate can never receive one of them
    // from this cell.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(backgroundColor)
            .clickable(enabled = !isNonWorkingDay, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // The weekday name is always the short Italian form in upper case, whatever the device
        // locale is.
        Text(
            text = date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.ITALY).uppercase(Locale.ITALY),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            color = secondaryTextColor,
            maxLines = 1,
        )
        Text(
            text = date.dayOfMonth.toString(),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
            color = primaryTextColor,
        )
        // This draws a thin track. The large corner radius gives it rounded pill ends at any
        // width, and the track tint is taken from the secondary text colour.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(5.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(secondaryTextColor.copy(alpha = 0.24f)),
            verticalAlignment = Alignment.Top,
        ) {
            // Each colour becomes an equal-weight segment, so three colours fill a third of the
            // track each. An empty list leaves only the track visible.
            if (colors.isNotEmpty()) {
                colors.forEach { dotColor ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(dotColor),
                    )
                }
            }
        }
        // The number shown is the summary's count, which comes from saleBookingWeekSummaries for
        // the selected room.
        Text(
            text = bookingCount.toString(),
            style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
            color = secondaryTextColor,
        )
    }
}
