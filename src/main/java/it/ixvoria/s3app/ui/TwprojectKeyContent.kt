/*
 * Draws the TWProject key section: a title row with a help button, a key field that can be masked,
 * optional info and error lines, and a save button. The caller owns every state holder passed in.
 * This function reads those holders and passes them, not their values, to handler objects it
 * builds again on each recomposition. The saving flag controls the button's enabled state, its
 * spinner and its label.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The function has no container of its own, so the caller's layout decides how the row, field,
 * texts and button stack.
 */
@Composable
internal fun TwprojectKeyContent(
    twprojectApiKey: MutableState<String>,
    showTwprojectHelp: MutableState<Boolean>,
    showTwprojectApiKey: MutableState<Boolean>,
    twprojectMessage: MutableState<String?>,
    twprojectError: MutableState<String?>,
    isSavingTwprojectApiKey: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModel: S3ViewModel
) {
    // SpaceBetween pushes the title to the start and the help button to the end of the full-width
    // row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Chiave personale TWProject",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold)
        )
        TextButton(onClick = ShowTwprojectHelpAction(showTwprojectHelp)) {
            Text("Aiuto")
        }
    }
    Spacer(Modifier.height(10.dp))
    // The field shows only what is stored in the key state, so it changes only if the change
    // handler writes the new text back.
    OutlinedTextField(
        value = twprojectApiKey.value,
        onValueChange = TwprojectApiKeyChanged(twprojectApiKey),
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Chiave personale Twproject") },
        trailingIcon = { TwprojectApiKeyToggleButton(showTwprojectApiKey)() },
        visualTransformation = if (showTwprojectApiKey.value) {
            // The key is shown as typed only when the show flag is true; otherwise each character
            // is masked on screen and the stored value stays the same.
            VisualTransformation.None
        } else {
            PasswordVisualTransformation()
        },
        singleLine = true
    )
    // A null message hides both the text and its spacer, but an empty string still adds the 8 dp
    // gap.
    twprojectMessage.value?.let { msg ->
        Spacer(Modifier.height(8.dp))
        Text(
            msg,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    // The error line is independent of the message line, so both can appear at once.
    twprojectError.value?.let { error ->
        Spacer(Modifier.height(8.dp))
        Text(
            error,
            color = MaterialTheme.colorScheme.error
        )
    }
    Spacer(Modifier.height(12.dp))
    // Only the in-progress flag disables the button, so an empty key can still be submitted.
    val canSaveTwproject = !isSavingTwprojectApiKey.value
    Button(
        onClick = SaveTwprojectApiKeyAction(
            scope,
            twprojectMessage,
            twprojectError,
            twprojectApiKey,
            isSavingTwprojectApiKey,
            viewModel
        ),
        modifier = Modifier.fillMaxWidth(),
        enabled = canSaveTwproject
    ) {
        // While saving, an 18 dp spinner and a 10 dp gap appear before the label.
        if (isSavingTwprojectApiKey.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(10.dp))
        }
        Text(if (isSavingTwprojectApiKey.value) "Verifica chiave..." else "Salva")
    }
}
