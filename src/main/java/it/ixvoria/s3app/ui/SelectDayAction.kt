/*
 * Ties one day key to a date-select callback, giving a click handler that takes no arguments.
 */
package it.ixvoria.s3app.ui

internal fun selectDayAction(
    onSelectDate: (String) -> Unit,
    dayKey: String
): () -> Unit {
    return {
        onSelectDate(dayKey)
    }
}
