/*
 * Turns a MutableState<String> into a (String) -> Unit change callback that stores each password
 * value as typed.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class JpaPasswordChange(
    private val passwordState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        passwordState.value = value
    }
}
