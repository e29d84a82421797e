/*
 * Renders the morning and afternoon toggles of a list item from two boolean states, and each
 * toggle callback writes back the negation of its own state.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class JpaFeriePermessiFasceItem(
        private val includeMorning: MutableState<Boolean>,
        private val includeAfternoon: MutableState<Boolean>
) {
    /**
     * Each callback is remembered, so it keeps one identity across recompositions, and it reads
     * the state when clicked, so two clicks restore the start value.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = JpaFasceSection(
            morningChecked = includeMorning.readIncludeMorning(),
            onMorningChange = remember {
                { includeMorning.writeIncludeMorning(!includeMorning.readIncludeMorning()) }
            },
            afternoonChecked = includeAfternoon.readIncludeAfternoon(),
            onAfternoonChange = remember {
                { includeAfternoon.writeIncludeAfternoon(!includeAfternoon.readIncludeAfternoon()) }
            }
    )
}
