/*
 * Closes the date selector by clearing the open flag, without reporting any date.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaDateSelectorDismiss(
    private val open: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setJpaDateSelectorOpen(open, false)
    }
}
