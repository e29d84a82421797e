/*
 * Wraps a communication's detail rows in a DetailSection titled "Comunicazione", for use as an
 * item in a lazy list.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientCommunication

internal class RecordSectionItem(private val record: ClientCommunication) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        DetailSection(title = "Comunicazione") {
            RecordDetailsContent(record).invoke()
        }
    }
}
