/*
 * Callback that only sets showHistory to true. Since it is private, it can be used only within
 * this file.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

private class JpaFeriePermessiShowHistory(
    private val showHistory: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setJpaFeriePermessiShowHistory(showHistory, true)
    }
}
