/*
 * A click callback that inverts the shared show-password flag each time it is invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

class ToggleJpaPasswordVisibility(
    private val showState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showState.value = !showState.value
    }
}
