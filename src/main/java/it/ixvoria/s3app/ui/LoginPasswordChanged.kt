/*
 * A text-change callback that passes each new password value to setLoginPassword on the held
 * state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class LoginPasswordChanged(
    private val password: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginPassword(password, it)
    }

}
