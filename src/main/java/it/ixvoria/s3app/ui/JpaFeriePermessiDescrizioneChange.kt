/*
 * Writes the typed text straight into descrizione through setJpaFeriePermessiDescrizione, with no
 * parsing or change.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiDescrizioneChange(
    private val descrizione: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setJpaFeriePermessiDescrizione(descrizione, value)
    }
}
