/*
 * Shows a title with a leading "Messaggio " removed, while other titles pass through unchanged.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun TitlePrefixText(title: String) {
    Text(
        title.removePrefix("Messaggio ")
    )
}
