/*
 * A text-change callback that passes each new username value to setLoginUsername on the held
 * state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class LoginUsernameChanged(
    private val username: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setLoginUsername(username, it)
    }

}
