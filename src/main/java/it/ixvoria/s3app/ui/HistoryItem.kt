/*
 * Places the creation and last-change details of a saved communication in a titled "Cronologia"
 * section of a lazy list.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientCommunication

@Composable
internal fun LazyItemScope.HistoryItem(
    record: ClientCommunication,
) {
    DetailSection("Cronologia") {
        HistorySectionContent(record = record)
    }
}
