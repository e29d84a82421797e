/*
 * Emits a text button whose click flips the shared show-password flag and whose label is read from
 * that same flag.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class JpaPasswordVisibilityButton(
    private val showState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Keyed on showState, so the toggle instance is reused until the state object changes.
        TextButton(
            onClick = remember(showState) { ToggleJpaPasswordVisibility(showState) },
            content = { ShowHideJpaPasswordLabel(showState)(this) }
        )
    }
}
