/*
 * Binds the afternoon start and end text states to the afternoon section: it passes down their
 * current values and two change handlers, each built once by remember and reused on every
 * recomposition.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.JpaFeriePermessiAfternoonItem(
    pomeriggioDa: MutableState<String>,
    pomeriggioA: MutableState<String>
) {
    JpaAfternoonSection(
        pomeriggioDa = pomeriggioDa.value,
        onPomeriggioDaChange = remember { JpaPomeriggioRangeChange(pomeriggioA, pomeriggioDa) },
        pomeriggioA = pomeriggioA.value,
        onPomeriggioAChange = remember { JpaPomeriggioAChange(pomeriggioA) }
    )
}
