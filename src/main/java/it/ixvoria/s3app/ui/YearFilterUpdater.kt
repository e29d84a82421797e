/*
 * Parses each string it receives as an integer and stores the result in the shared selected-year
 * state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class YearFilterUpdater(
    private val selectedYear: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Input "42" stores 42, while input that is not an integer, such as "x", stores 0.
        selectedYear.value = it.toIntOrNull() ?: 0
    }
}
