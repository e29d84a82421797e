/*
 * Caps an edited message at limit characters, stores the result in shared state, and clears any
 * validation message on every change.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class MessageLimitChangeHandler(
    private val limit: Int,
    private val message: MutableState<String>,
    private val validationMessage: MutableState<String?>
) : (String) -> Unit {

    override fun invoke(newValue: String) {
        // Example: with limit 5, input "abcdefg" stores "abcde", while shorter input is stored
        // unchanged.
        message.value =
            if (newValue.length > limit) {
                newValue.take(limit)
            } else {
                newValue
            }
        validationMessage.value = null
    }


}
