/*
 * Passes the chosen commessa type straight to setJpaFeriePermessiTipoCommessa without touching any
 * other field.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiTipoCommessaChange(
    private val tipoCommessa: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        setJpaFeriePermessiTipoCommessa(tipoCommessa, next)
    }
}
