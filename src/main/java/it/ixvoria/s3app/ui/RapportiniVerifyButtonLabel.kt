/*
 * Builds the content of the verify button. A spinner and a spacer come before the text only while
 * a manual verification is in flight for this same date.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class RapportiniVerifyButtonLabel(
    private val activeDate: String,
    private val manualVerificationInFlightDate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Matching on the date rather than a plain flag keeps the spinner off when a different
        // date is being verified.
        if (manualVerificationInFlightDate.value == activeDate) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text("Segna come verificato")
    }
}
