/*
 * Afternoon start change callback. It passes the new start and the current end to
 * JpaInputConstraints.range, with bounds 840 and 1425 and defaults 840 and 1080. It then writes
 * both returned values, so editing the start can also rewrite the end.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class JpaPomeriggioRangeChange(
        private val pomeriggioA: MutableState<String>,
        private val pomeriggioDa: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        val range = JpaInputConstraints.range(
                value = value,
                otherValue = pomeriggioA.readPomeriggioA(),
                minStart = 840,
                maxEnd = 1425,
                defaultStart = 840,
                defaultEnd = 1080
        )
        pomeriggioDa.writePomeriggioDa(range.first)
        pomeriggioA.writePomeriggioA(range.second)
    }
}
