/*
 * Turns a MutableState<String> into a (String) -> Unit change callback that stores each username
 * as typed. Trimming happens only at save.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class JpaUsernameChange(
    private val usernameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        usernameState.value = value
    }
}
