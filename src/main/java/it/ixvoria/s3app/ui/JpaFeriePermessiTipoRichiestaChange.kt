/*
 * Stores the chosen request type, then resets the morning and afternoon flags to match it. Each
 * type change therefore overwrites any earlier manual toggles of those flags.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiTipoRichiestaChange(
    private val tipoRichiesta: MutableState<String>,
    private val includeMorning: MutableState<Boolean>,
    private val includeAfternoon: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        setJpaFeriePermessiTipoRichiesta(tipoRichiesta, next)
        // "M" and "A" keep only the morning, and "P" keeps only the afternoon. Any other code
        // selects both halves, so an unknown code never leaves both flags false.
        when (next) {
            "M", "A" -> {
                setJpaFeriePermessiIncludeMorning(includeMorning, true)
                setJpaFeriePermessiIncludeAfternoon(includeAfternoon, false)
            }
            "P" -> {
                setJpaFeriePermessiIncludeMorning(includeMorning, false)
                setJpaFeriePermessiIncludeAfternoon(includeAfternoon, true)
            }
            else -> {
                setJpaFeriePermessiIncludeMorning(includeMorning, true)
                setJpaFeriePermessiIncludeAfternoon(includeAfternoon, true)
            }
        }
    }
}
