/*
 * Renders the JPA credentials form: a title, username and password fields, optional status and
 * error lines, and a save button. Every value lives in a MutableState supplied by the caller, so
 * the caller and the helper objects built here (change handlers, visibility button, save click,
 * button label) read and write the same state. The elements are emitted straight into the caller's
 * layout scope without a container of their own.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * Holds references to caller-owned state instead of creating any, so rebuilding this object keeps
 * the form's values.
 */
internal class JpaCredentialsContent(
    private val jpaUsername: MutableState<String>,
    private val jpaPassword: MutableState<String>,
    private val showJpaPassword: MutableState<Boolean>,
    private val jpaMessage: MutableState<String?>,
    private val jpaError: MutableState<String?>,
    private val isSavingJpaCredentials: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: S3ViewModel
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "Credenziali JPA",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        )

        Spacer(modifier = Modifier.height(10.dp))
        // The change handler is remembered with the jpaUsername state as key, so one handler
        // instance is reused across recompositions until a different state object is passed.
        OutlinedTextField(
            value = jpaUsername.value,
            onValueChange = remember(jpaUsername) { JpaUsernameChange(jpaUsername) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Username JPA") },
            singleLine = true,
        )

        Spacer(modifier = Modifier.height(10.dp))
        // The visual transformation only changes what is displayed; the field's value stays the
        // plain text in jpaPassword.
        OutlinedTextField(
            value = jpaPassword.value,
            onValueChange = remember(jpaPassword) { JpaPasswordChange(jpaPassword) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password JPA") },
            singleLine = true,
            visualTransformation = if (showJpaPassword.value) {
                // Unmasked while showJpaPassword is true; the same state object goes to the
                // JpaPasswordVisibilityButton in the trailing icon.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            trailingIcon = { JpaPasswordVisibilityButton(showJpaPassword)() },
        )

        // A null message renders nothing, spacer included; an empty string would still add the
        // spacer and an empty Text.
        jpaMessage.value?.let { message ->
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Shown in the theme's error color under the message line, so both can appear at once.
        jpaError.value?.let { error ->
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = error,
                color = MaterialTheme.colorScheme.error,
            )
        }

        Spacer(modifier = Modifier.height(12.dp))
        // Enabled only while isSavingJpaCredentials is false, and the label reads the same flag;
        // the content lambda passes the button's RowScope on to the label.
        Button(
            onClick = JpaSaveClick(
                scope,
                jpaUsername,
                jpaMessage,
                jpaError,
                jpaPassword,
                isSavingJpaCredentials,
                viewModel
            ),
            modifier = Modifier.fillMaxWidth(),
            enabled = !isSavingJpaCredentials.value,
            content = { JpaSaveButtonLabel(isSavingJpaCredentials)(this) },
        )
    }
}
