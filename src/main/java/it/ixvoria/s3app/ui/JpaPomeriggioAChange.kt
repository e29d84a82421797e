/*
 * A change callback that writes each new value straight into the afternoon end state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class JpaPomeriggioAChange(
        private val pomeriggioA: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        pomeriggioA.writePomeriggioA(value)
    }
}
