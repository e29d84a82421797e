/*
 * Labels the toggle from the show flag: the hide text while the password is visible, and the show
 * text otherwise.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ShowHideJpaPasswordLabel(
    private val showState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(if (showState.value) "Nascondi" else "Mostra")
    }
}
