/*
 * Renders a card of five dropdown fields: a cost center, plus start and end times for the morning
 * and the afternoon. Each choice is written straight back into a MutableState that the caller
 * supplies, so the caller owns the values and reads the user's edits from them. The class keeps no
 * state of its own. Every option list begins with an entry whose value is empty, which is how an
 * unset field shows its placeholder label.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CustomFieldsItem(
    private val costCenter: MutableState<String>,
    private val startAM: MutableState<String>,
    private val endAM: MutableState<String>,
    private val startPM: MutableState<String>,
    private val endPM: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        EditorCard {
            Text(
                text = "Campi personalizzati",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(10.dp))

            // Options are value-to-label pairs, and only the first element is stored; for example,
            // picking "Sede (100)" sets costCenter to "100".
            ChoiceField(
                label = "Centro di costo",
                value = costCenter.value,
                options = listOf(
                    "" to "- Scegli -",
                    "100" to "Sede (100)",
                    "000" to "Cliente (000)",
                ),
                onValueChange = { costCenter.value = it },
            )

            Spacer(Modifier.height(10.dp))

            // The morning fields take twprojectAMTimeChoices and use each string as both the value
            // and the label, so start and end offer the same list.
            ChoiceField(
                label = "Ora inizio AM",
                value = startAM.value,
                options = listOf("" to "- Scegli -") + twprojectAMTimeChoices.map { it to it },
                onValueChange = { startAM.value = it },
            )

            Spacer(Modifier.height(10.dp))

            ChoiceField(
                label = "Ora fine AM",
                value = endAM.value,
                options = listOf("" to "- Scegli -") + twprojectAMTimeChoices.map { it to it },
                onValueChange = { endAM.value = it },
            )

            Spacer(Modifier.height(10.dp))

            // The afternoon fields build their options the same way from twprojectPMTimeChoices.
            ChoiceField(
                label = "Ora inizio PM",
                value = startPM.value,
                options = listOf("" to "- Scegli -") + twprojectPMTimeChoices.map { it to it },
                onValueChange = { startPM.value = it },
            )

            Spacer(Modifier.height(10.dp))

            ChoiceField(
                label = "Ora fine PM",
                value = endPM.value,
                options = listOf("" to "- Scegli -") + twprojectPMTimeChoices.map { it to it },
                onValueChange = { endPM.value = it },
            )
        }
    }
}
