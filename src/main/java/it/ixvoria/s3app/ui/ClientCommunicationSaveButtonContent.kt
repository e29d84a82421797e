/*
 * Draws the save button's inner content from the saving flag: while it is true, a 16 dp spinner
 * and "Salvataggio..." are shown, and otherwise a save icon and "Salva".
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ClientCommunicationSaveButtonContent(
    private val isSaving: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Because the flag's value is read during composition, the content recomposes whenever it
        // changes.
        if (isSaving.value) {
            CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Filled.Save, null)
        }
        // The spacer sits outside the branch, so the gap before the text is the same in both
        // states.
        Spacer(Modifier.width(6.dp))
        Text(if (isSaving.value) "Salvataggio..." else "Salva")
    }
}
