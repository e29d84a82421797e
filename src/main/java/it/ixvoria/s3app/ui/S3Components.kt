/*
 * Provides the Compose building blocks the screens share: cards, headers, badges, label/value
 * rows, messages, form fields, filters and a width-adaptive grid. Most cards reduce to DetailCard,
 * a full-width Card around a padded Column, and the titled variants add a header and a spaced
 * column on top of it. Every menu-style field goes through the private S3Dropdown, which keeps
 * only its open/closed flag and reports the chosen code, while the public wrappers decide which
 * label to show for the current value. Apart from that flag nothing here keeps state; values
 * arrive as parameters and changes leave through callbacks.
 */
package it.ixvoria.s3app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.TicketFilterOption
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset

// Shared widgets that the screens of every area call: cards, rows, form fields and filters.

/**
 * Pull-to-refresh around a scrolling content; the indicator shows while isRefreshing is true.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun S3PullRefresh(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // All four arguments go to PullToRefreshBox unchanged, so the indicator stays until the caller
    // sets isRefreshing back to false.
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = modifier, content = content)
}

@Composable
fun SectionTitle(text: String) {
    // The copy changes only the weight of titleLarge, so size and line height stay those of the
    // theme.
    Text(text, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold))
}

/**
 * A plain card whose content is laid out in a padded column.
 */
@Composable
fun DetailCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth comes after the caller's modifier in the chain, so a width the caller set
    // earlier still wins and otherwise the card spans the available width.
    Card(modifier = modifier.fillMaxWidth()) {
        // The padding sits inside the card, so the card's surface reaches the edges of the space
        // it is given and only the content is inset by 16.dp.
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
}

/**
 * Draws exactly what DetailCard draws, with the same modifier and content.
 */
@Composable
fun EditorCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    DetailCard(modifier = modifier, content = content)
}

/**
 * A card that is clickable only when onClick is given.
 */
@Composable
fun CardItem(
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    containerColor: Color = CardDefaults.cardColors().containerColor,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The colours are built once for both branches below, and only the container colour differs
    // from the Material defaults.
    val colors = CardDefaults.cardColors(containerColor = containerColor)
    // The same padded column is the content of both Card calls, so the clickable and plain cards
    // look alike.
    val body: @Composable ColumnScope.() -> Unit = {
        Column(modifier = Modifier.padding(16.dp), content = content)
    }
    // Material3 Card has a separate overload that takes onClick; using it only when onClick is set
    // keeps plain cards from reacting to taps.
    if (onClick != null) {
        Card(onClick = onClick, modifier = modifier.fillMaxWidth(), colors = colors, content = body)
    } else {
        // Without onClick the card ignores taps; SummaryCard relies on this when it passes a null
        // onClick.
        Card(modifier = modifier.fillMaxWidth(), colors = colors, content = body)
    }
}

/**
 * A titled card; its fields are stacked with a small gap.
 */
@Composable
fun DetailSection(title: String, content: @Composable () -> Unit) {
    DetailCard {
        Text(title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Spacer(Modifier.height(8.dp))
        // content is not typed with ColumnScope, so it gets its own Column, which puts 8.dp
        // between its children.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

/**
 * A titled card with an optional control at the end of the title row.
 */
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    titleAction: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    DetailCard(modifier = modifier) {
        // weight(1f) lets the title take the width that titleAction leaves, so the action stays at
        // the end of the row and a long title wraps instead of pushing it out.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            // With no titleAction the row holds only the title.
            titleAction?.invoke()
        }
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * Uses a larger title and 12.dp gaps, where SectionCard and DetailSection use titleMedium and
 * 8.dp.
 */
@Composable
fun PortalOverviewCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    DetailCard {
        Text(title, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold))
        Spacer(Modifier.height(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
    }
}

/**
 * One label/value line with a leading icon; the value is shown as given.
 */
@Composable
fun DetailRow(label: String, value: String, icon: ImageVector) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon has no contentDescription, so accessibility services read only the label and
        // the value.
        Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * A DetailRow with a text button at its end that runs onAction.
 */
@Composable
fun ActionRow(label: String, value: String, icon: ImageVector, actionLabel: String, onAction: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The DetailRow is boxed with weight(1f), so the TextButton keeps its own width and the
        // row takes what remains.
        Box(modifier = Modifier.weight(1f)) { DetailRow(label, value, icon) }
        TextButton(onClick = onAction) { Text(actionLabel) }
    }
}

/**
 * The icon of the editors' close buttons; the button around it does the closing.
 */
@Composable
fun RequestVisitCloseIcon() {
    // contentDescription gives the surrounding button its spoken label, since the icon is its only
    // content.
    Icon(Icons.Filled.Close, contentDescription = "Chiudi")
}

@Composable
fun DetailError(message: String) {
    // Plain centred text in the error colour, not a container; ErrorCard draws a tinted banner
    // instead.
    Text(
        message,
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
    )
}

@Composable
fun EmptyState(text: String = "Nessun dato disponibile.") {
    // Centred text with 24.dp padding, using the default message when no text is given.
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}

/**
 * An EmptyState that fades in when it first appears.
 */
@Composable
fun AnimatedEmptyPlaceholder(text: String) {
    // The state starts at false and targets true, so AnimatedVisibility plays fadeIn on first
    // composition; remember keeps recompositions from replaying it, but leaving and re-entering
    // composition creates a new state and fades in again.
    val visible = remember { MutableTransitionState(false).apply { targetState = true } }
    AnimatedVisibility(visibleState = visible, enter = fadeIn()) { EmptyState(text) }
}

@Composable
fun InfoBanner(message: String, isError: Boolean = false) {
    val colors = MaterialTheme.colorScheme
    // isError picks both the container colour and its matching content colour, so the text stays
    // readable on either background.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (isError) colors.errorContainer else colors.secondaryContainer,
        contentColor = if (isError) colors.onErrorContainer else colors.onSecondaryContainer,
    ) {
        Text(message, modifier = Modifier.padding(12.dp))
    }
}

@Composable
fun ErrorCard(message: String) {
    // The same banner as InfoBanner with the error colours, not a Card.
    InfoBanner(message = message, isError = true)
}

@Composable
fun PortalEmptyCard(title: String, message: String) {
    DetailCard {
        Text(title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Spacer(Modifier.height(4.dp))
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun S3HeadBar(title: String, subtitle: String? = null) {
    Column {
        Text(title, style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold))
        if (subtitle != null) {
            Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * A small rounded label tinted with the given colour.
 */
@Composable
fun TicketBadge(text: String, tint: Color) {
    // RoundedCornerShape(50) is a percentage, which gives fully round ends; the tint at 22% alpha
    // is only the background, so the text is not drawn in the tint colour.
    Surface(shape = RoundedCornerShape(50), color = tint.copy(alpha = 0.22f)) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

@Composable
fun TicketInfoChip(text: String) {
    TicketBadge(text = text, tint = MaterialTheme.colorScheme.primary)
}

@Composable
fun TicketInfoCard(label: String, value: String) {
    DetailCard {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
fun TwprojectColoredValue(text: String, color: Color) {
    // The spacer and the badge are emitted as two children of the caller's layout, so the 6.dp gap
    // is vertical only when the caller stacks its children in a column.
    Spacer(Modifier.height(6.dp))
    TicketBadge(text = text, tint = color)
}

@Composable
fun TwprojectSelectedValue(text: String) {
    // As in TwprojectColoredValue, the 6.dp spacer is a separate child placed before the text in
    // the caller's layout.
    Spacer(Modifier.height(6.dp))
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
}

/**
 * A count card: icon, big value and title; clickable only when onClick is given.
 */
@Composable
fun SummaryCard(
    title: String,
    value: String,
    icon: ImageVector,
    color: Color,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    // onClick goes straight to CardItem, so a null onClick gives a card that ignores taps.
    CardItem(onClick = onClick, modifier = modifier) {
        Icon(icon, contentDescription = null, tint = color)
        Spacer(Modifier.height(8.dp))
        Text(value, style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold))
        Text(title, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
fun ShortcutCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // onClick is never null here, so CardItem always takes its clickable branch.
    CardItem(onClick = onClick, modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, tint = accent, modifier = Modifier.size(32.dp))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Label/value pairs side by side in equal columns; compact uses a smaller value text.
 */
@Composable
fun PortalMetricRow(metrics: List<Pair<String, String>>, compact: Boolean = false) {
    // Each pair gets weight(1f), so the metrics split the width evenly after the 8.dp gaps: three
    // metrics in 300.dp get (300 − 16) / 3 ≈ 94.7dp each. An empty list draws an empty row.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        metrics.forEach { (label, value) ->
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    value,
                    style = (if (compact) MaterialTheme.typography.titleMedium else MaterialTheme.typography.headlineSmall)
                        .copy(fontWeight = FontWeight.Bold),
                )
                Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Lays its children out in equal columns, as many as fit with at least minColumnWidth each.
 */
@Composable
fun AdaptiveGrid(
    minColumnWidth: Dp = 160.dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Layout(content = content, modifier = modifier.fillMaxWidth()) { measurables, constraints ->
        val gap = 12.dp.roundToPx()
        val minWidth = minColumnWidth.roundToPx()
        // With unbounded width, for example inside a horizontal scroll, the grid falls back to one
        // column of minWidth.
        val width = if (constraints.hasBoundedWidth) constraints.maxWidth else minWidth
        // Adding one gap to both sides solves n × minWidth + (n − 1) × gap ≤ width for n: with
        // 360px, 160px and 12px this gives 372 / 172 = 2 columns, and never fewer than one.
        val columns = ((width + gap) / (minWidth + gap)).coerceAtLeast(1)
        // The gaps are taken out before dividing: (360 − 12) / 2 = 174px per cell in the example
        // above, so each cell is at least minWidth whenever more than one column fits.
        val cellWidth = ((width - gap * (columns - 1)) / columns).coerceAtLeast(0)
        // Every child is measured at exactly cellWidth, whatever its own preference; chunked then
        // groups the children into rows of columns items, so five children in two columns give
        // rows of 2, 2 and 1.
        val rows = measurables.map { it.measure(Constraints.fixedWidth(cellWidth)) }.chunked(columns)
        // A row is as tall as its tallest child; chunked never yields an empty row, so maxOf
        // always has an element.
        val rowHeights = rows.map { row -> row.maxOf { it.height } }
        // Gaps are counted only between rows; with no children rows is empty and both the sum and
        // the gap term are 0, so the grid has zero height.
        val height = rowHeights.sum() + gap * (rows.size - 1).coerceAtLeast(0)
        // The grid reports the full available width, not the sum of its cells, so leftover pixels
        // from the integer division stay at the end.
        layout(width, height) {
            var y = 0
            // placeRelative mirrors the x offset in right-to-left layouts, so the first column is
            // on the right there.
            rows.forEachIndexed { index, row ->
                row.forEachIndexed { column, placeable -> placeable.placeRelative(column * (cellWidth + gap), y) }
                // The gap after the last row is added to y but not to height, so nothing is placed
                // in it.
                y += rowHeights[index] + gap
            }
        }
    }
}

/**
 * A text field that fills the width; it is single-line unless maxLines is above 1.
 */
@Composable
fun InputField(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    minLines: Int = 1,
    maxLines: Int = 1,
    onValueChange: (String) -> Unit,
) {
    // OutlinedTextField requires minLines to be no more than maxLines, so callers that raise
    // minLines must raise maxLines too.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = maxLines == 1,
        minLines = minLines,
        maxLines = maxLines,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    )
}

@Composable
fun S3TextActionField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    actionIcon: ImageVector,
    actionLabel: String,
    onAction: () -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the field all the width that the 8.dp spacer and the icon button leave.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            label = { Text(label) },
            singleLine = true,
        )
        Spacer(Modifier.width(8.dp))
        // actionLabel becomes the button's contentDescription, since the icon is its only visible
        // content.
        FilledIconButton(onClick = onAction) { Icon(actionIcon, contentDescription = actionLabel) }
    }
}

@Composable
fun SmallOutlinedButton(label: String, onClick: () -> Unit, enabled: Boolean = true) {
    // The reduced content padding makes the button smaller than the OutlinedButton default.
    OutlinedButton(onClick = onClick, enabled = enabled, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)) {
        Text(label, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * One chip per option; the chip whose code equals selected is shown selected.
 */
@Composable
fun S3StatusTabs(selected: String, onSelect: (String) -> Unit, options: List<TicketFilterOption>) {
    // The Row does not scroll, so all chips must fit the available width; if no code equals
    // selected, no chip is shown selected.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option.code == selected,
                onClick = { onSelect(option.code) },
                label = { Text(option.label) },
            )
        }
    }
}

/**
 * The button that the form fields open: a small label above the shown value and a trailing icon.
 */
@Composable
private fun S3FieldButton(
    label: String,
    value: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxWidth after it, as in DetailCard.
    OutlinedButton(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(label, style = MaterialTheme.typography.labelSmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The value takes the width left by the icon and is cut to one line with an
                // ellipsis, so a long label never moves the icon.
                Text(value, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
                Icon(icon, contentDescription = null)
            }
        }
    }
}

/**
 * A field that shows value and opens a menu of options (code to label); choosing one passes its
 * code to onSelect.
 */
@Composable
private fun S3Dropdown(
    label: String,
    value: String,
    options: List<Pair<String, String>>,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each dropdown remembers its own flag, so opening one field does not open another.
    var expanded by remember { mutableStateOf(false) }
    // The Box is the parent the DropdownMenu is anchored to, so the menu opens at the field rather
    // than at the screen edge.
    Box(modifier = modifier) {
        S3FieldButton(label, value, Icons.Filled.ArrowDropDown, onClick = { expanded = true })
        // A tap outside the menu or the back gesture closes it without calling onSelect.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Entries follow the order of options; choosing one closes the menu before onSelect
            // runs, and a duplicate code gives a duplicate entry.
            options.forEach { (code, optionLabel) ->
                DropdownMenuItem(
                    text = { Text(optionLabel) },
                    onClick = {
                        expanded = false
                        onSelect(code)
                    },
                )
            }
        }
    }
}

/**
 * A choice among options (value to label); a value that no option has is shown as it is.
 */
@Composable
fun ChoiceField(
    label: String,
    value: String,
    options: List<Pair<String, String>>,
    onValueChange: (String) -> Unit,
) {
    // The shown text is the label of the first option whose code equals value: with options [("1",
    // "One")], value "1" shows "One" and value "7" shows "7".
    S3Dropdown(label, options.firstOrNull { it.first == value }?.second ?: value, options, onValueChange)
}

/**
 * A filter whose first entry, allOptionLabel, selects "" (no filter).
 */
@Composable
fun FilterDropdown(
    label: String,
    value: String,
    options: List<TicketFilterOption>,
    allOptionLabel: String,
    onValueChange: (String) -> Unit,
) {
    // The "" entry is put first, so value "" shows allOptionLabel; an option that also had code ""
    // would never be matched, since the first match wins.
    val choices = listOf("" to allOptionLabel) + options.map { it.code to it.label }
    S3Dropdown(label, choices.firstOrNull { it.first == value }?.second ?: value, choices, onValueChange)
}

/**
 * A filter without a "no filter" entry: one of the options is always selected.
 */
@Composable
fun RequiredFilterDropdown(
    label: String,
    value: String,
    options: List<TicketFilterOption>,
    onValueChange: (String) -> Unit,
) {
    val choices = options.map { it.code to it.label }
    // A value that matches no option is shown as the raw value until the user chooses one.
    S3Dropdown(label, choices.firstOrNull { it.first == value }?.second ?: value, choices, onValueChange)
}

/**
 * A selector that shows the label the caller passes as value; includeEmptyOption adds "Tutti",
 * which selects "".
 */
@Composable
fun TicketSelector(
    label: String,
    value: String,
    options: List<TicketFilterOption>,
    onSelect: (String) -> Unit,
    includeEmptyOption: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Unlike the other wrappers, value is shown as given and not looked up in choices, so the
    // caller must pass a label rather than a code.
    val choices = (if (includeEmptyOption) listOf("" to "Tutti") else emptyList()) + options.map { it.code to it.label }
    // This is the only wrapper that passes a modifier on to S3Dropdown.
    S3Dropdown(label, value, choices, onSelect, modifier)
}

/**
 * Shows the date as dd-MM-yyyy; a tap only calls onClick (the caller opens its date picker).
 */
@Composable
fun DateField(label: String, value: LocalDate, onClick: () -> Unit) {
    // formatDisplayDate turns the date into the shown text, and the calendar icon marks the field
    // as a date.
    S3FieldButton(label, formatDisplayDate(value), Icons.Filled.CalendarMonth, onClick)
}

/**
 * Material date pickers give the selected day as UTC midnight millis.
 */
fun millisToLocalDate(millis: Long): LocalDate = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
