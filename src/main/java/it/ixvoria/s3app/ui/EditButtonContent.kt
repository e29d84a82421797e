/*
 * Draws the edit button's content. While isOpening is true, a small spinner and a 10 dp gap come
 * first, followed by the edit icon, an 8 dp gap and a fixed label. It takes the MutableState
 * itself and reads it during composition, so when openTicketInBrowser flips the flag, this
 * recomposes.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shows a progress indicator next to the icon while the ticket is being opened.
@Composable
internal fun RowScope.EditButtonContent(
    isOpening: MutableState<Boolean>
) {
    if (isOpening.value) {
        // onPrimary matches the content colour of the filled Button that EditItem puts around
        // this.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
        Spacer(modifier = Modifier.width(10.dp))
    }
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = null
    )
    Spacer(modifier = Modifier.width(8.dp))
    Text(text = "Modifica in S3")
}
