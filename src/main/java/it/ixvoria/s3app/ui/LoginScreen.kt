/*
 * Renders the login form and passes the typed credentials to the caller's onLogin. The view model
 * supplies only the error text and the authenticating flag. Username and password live in
 * remembered holders: the field handlers write them and LoginSubmit is built from them. The get
 * and set helpers below reach the same holders.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

/**
 * The login form: username and password, "Entra", and the portal's message when it refuses.
 */
@Composable
internal fun LoginScreen(viewModel: S3ViewModel, onLogin: (String, String) -> Unit) {
    // remember keeps both holders across recompositions but not across configuration changes, so
    // typed text is lost when the screen is recreated.
    val username = remember { LoginUsernameState() }
    val password = remember { LoginPasswordState() }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text("S3 App", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = username.value,
            onValueChange = LoginUsernameChanged(username),
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Username") },
            singleLine = true,
        )
        // The password transformation masks only what is drawn. password.value still holds the
        // plain text that LoginSubmit is built with.
        OutlinedTextField(
            value = password.value,
            onValueChange = LoginPasswordChanged(password),
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        // The error line appears only while loginError is non-null. Nothing here clears it, so it
        // stays until the view model changes it.
        viewModel.loginError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // Disabled while isAuthenticating is true, which blocks a second tap during a login in
        // progress. The same flag goes to LoginButtonContent to build the button's content.
        Button(
            onClick = LoginSubmit(onLogin, username, password),
            enabled = !viewModel.isAuthenticating,
            modifier = Modifier.fillMaxWidth(),
            content = { LoginButtonContent(viewModel.isAuthenticating)(this) },
        )
    }
}

/**
 * Plain accessors to the same holders, for callers outside the composable.
 */
internal fun getLoginUsername(username: MutableState<String>): String = username.value

internal fun getLoginPassword(password: MutableState<String>): String = password.value

internal fun setLoginUsername(username: MutableState<String>, value: String) {
    username.value = value
}

internal fun setLoginPassword(password: MutableState<String>, value: String) {
    password.value = value
}
