/*
 * Parses the chosen option key to Int and stores it in the status state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class StatusIdChangeHandler(
    private val statusId: MutableState<Int>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        statusId.value = value.toInt()
    }
}
