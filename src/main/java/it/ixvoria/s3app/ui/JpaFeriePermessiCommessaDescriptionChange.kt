/*
 * Stores in descrizione the text that jpaCommessaDescription derives from the chosen value, not
 * the raw value.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiCommessaDescriptionChange(
    private val descrizione: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setJpaFeriePermessiDescrizione(descrizione, jpaCommessaDescription(it))
    }
}
