/*
 * Renders the morning section of a list item from two string states. A change to the start goes
 * through JpaInputConstraints.range together with the current end, bounded by 540 and 780 with the
 * same defaults. Both returned values are stored, so editing the start can also rewrite the end. A
 * change to the end is stored as given, with no range call here.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class JpaFeriePermessiMattinaItem(
        private val mattinaDa: MutableState<String>,
        private val mattinaA: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = JpaMorningSection(
            mattinaDa = mattinaDa.readMattinaDa(),
            onMattinaDaChange = remember {
                { value: String ->
                    val range = JpaInputConstraints.range(
                            value = value,
                            otherValue = mattinaA.readMattinaA(),
                            minStart = 540,
                            maxEnd = 780,
                            defaultStart = 540,
                            defaultEnd = 780
                    )
                    // Start and end are written from one range result, so the pair stored is
                    // exactly what range returned, never a mix of old and new.
                    mattinaDa.writeMattinaDa(range.first)
                    mattinaA.writeMattinaA(range.second)
                }
            },
            mattinaA = mattinaA.readMattinaA(),
            onMattinaAChange = remember { { value: String -> mattinaA.writeMattinaA(value) } }
    )

}
