/*
 * Adds an "Invii" section to a lazy list with two choice fields for the draft's mail settings;
 * each change copies the shared draft with one field replaced.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class NotificationItem(
    private val draft: MutableState<RequestDraft>,
) {
    internal fun androidx.compose.foundation.lazy.LazyListScope.render() {
        item {
            DetailSection("Invii") {
                // Only this field offers a third value, M; in both option lists each pair holds
                // the same string twice.
                ChoiceField(
                    label = "Mail salvataggio",
                    value = draft.value.mailSave,
                    options = listOf("Y" to "Y", "N" to "N", "M" to "M"),
                    onValueChange = { draft.value = draft.value.copy(mailSave = it) },
                )
                ChoiceField(
                    label = "Mail scadenza",
                    value = draft.value.mailDue,
                    options = listOf("Y" to "Y", "N" to "N"),
                    onValueChange = { draft.value = draft.value.copy(mailDue = it) },
                )
            }
        }
    }
}
