/*
 * Writes each edited subject string straight into the shared subject state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SubjectChangeHandler(
    private val subject: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        subject.value = value
    }
}
