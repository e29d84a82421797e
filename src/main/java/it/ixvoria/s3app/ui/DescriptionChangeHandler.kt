/*
 * Writes each edited description string straight into the shared description state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class DescriptionChangeHandler(
    private val description: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        description.value = value
    }
}
