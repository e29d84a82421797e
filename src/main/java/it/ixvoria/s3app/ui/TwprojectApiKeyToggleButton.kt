package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Rappresenta un pulsante per mostrare o nascondere la chiave personale API di Twproject.
 *
 * @param showTwprojectApiKey stato che indica se la chiave è visibile.
 */
internal class TwprojectApiKeyToggleButton(
    private val showTwprojectApiKey: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember(showTwprojectApiKey){{ showTwprojectApiKey.value = !showTwprojectApiKey.value }},
            content = {
                Text(if (showTwprojectApiKey.value) "Nascondi" else "Mostra")
            }
        )
    }
}
