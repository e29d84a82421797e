/*
 * A submit action that reads both states when it is called; the username is trimmed, so " user1 "
 * becomes "user1", but the password passes unchanged.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class LoginSubmit(
    private val onLogin: (String, String) -> Unit,
    private val username: MutableState<String>,
    private val password: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onLogin(getLoginUsername(username).trim(), getLoginPassword(password))
    }

}
