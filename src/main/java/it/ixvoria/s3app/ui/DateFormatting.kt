package it.ixvoria.s3app.ui

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

fun formatDisplayDate(raw: String): String {
    val trimmed = raw.trim()
    // Blank text and "-" both show as "-". Unparseable text is returned trimmed rather than
    // dropped.
    if (trimmed.isBlank() || trimmed == "-") return "-"
    return parseDisplayDate(trimmed)?.format(displayDateFormatter) ?: trimmed
}

fun formatRequestDueDate(dueDate: String, dueTime: String): String {
    val formattedDate = formatDisplayDate(dueDate)
    val time = dueTime.trim()
    // The time is added as typed, without parsing. A "-" date still gets the time.
    return if (time.isBlank()) formattedDate else "$formattedDate $time"
}

fun formatDisplayDate(date: LocalDate): String = date.format(displayDateFormatter)

/**
 * Formatta una data come gg/mm/aaaa senza zeri iniziali
 * (es. "3/4/2024"). Accetta ISO (`aaaa-MM-dd`, anche con `/`);
 * se non riconosce la data restituisce la stringa invariata.
 */
fun formatCommunicationDate(raw: String): String {
    val trimmed = raw.trim()
    if (trimmed.isBlank() || trimmed == "-") return "-"
    return parseDisplayDate(trimmed)?.format(communicationDateFormatter) ?: trimmed
}

fun formatOffersCount(count: Int): String = "$count ${if (count == 1) "offerta" else "offerte"}"

fun formatAttachmentsCount(count: Int): String = "$count ${if (count == 1) "allegato" else "allegati"}"

/**
 * For example, 4.0 gives "4 h" and 2.25 gives "2,3 h".
 */
fun formatHours(hours: Double): String =
    "${String.format(Locale.ITALY, "%.1f", hours).removeSuffix(",0")} h"

// Prova il testo intero e poi i primi 10 caratteri come data ISO.
fun parseDisplayDate(text: String): LocalDate? {
    // "2024/04/03" becomes ISO "2024-04-03". take(10) lets "2024-04-03T10:00" fall back to its
    // date. distinct skips a second parse when both candidates are the same.
    val normalized = text.replace('/', '-')
    return listOf(normalized, normalized.take(10))
        .distinct()
        .firstNotNullOfOrNull { candidate ->
            runCatching { LocalDate.parse(candidate, DateTimeFormatter.ISO_LOCAL_DATE) }.getOrNull()
        }
}

/**
 * For example, 2024-04-03 becomes "03-04-2024".
 */
private val displayDateFormatter = DateTimeFormatter.ofPattern("dd-MM-uuuu", Locale.ITALY)

// Giorno/mese senza zeri iniziali + anno a 4 cifre, es. "3/4/2024".
private val communicationDateFormatter = DateTimeFormatter.ofPattern("d/M/uuuu", Locale.ITALY)
