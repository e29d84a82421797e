/*
 * Turns the picker's selected day into a formatted string, raised to the optional minimum if it
 * falls before it, and passes it to onChange. It then closes the selector through the open state,
 * and with no selection it only closes.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

internal class JpaDateSelectorConfirm(
    private val state: DatePickerState,
    private val onChange: (String) -> Unit,
    private val minimum: LocalDate?,
    private val formatter: DateTimeFormatter,
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The millis are read in UTC so the picker's value maps to its calendar day.
        state.selectedDateMillis?.let { millis ->
            val selected = Instant.ofEpochMilli(millis)
                .atZone(ZoneOffset.UTC)
                .toLocalDate()
            // Selecting 3 March with a minimum of 5 March reports 5 March.
            val normalized = minimum?.let { min ->
                if (selected.isBefore(min)) min else selected
            } ?: selected
            onChange(normalized.format(formatter))
        }
        // This runs whether or not a date was chosen.
        setJpaDateSelectorOpen(open, false)
    }
}
