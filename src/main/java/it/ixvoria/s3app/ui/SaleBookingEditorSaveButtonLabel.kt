/*
 * Shows one of two save-button captions inside a row, choosing the first when isEdit is true.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class SaleBookingEditorSaveButtonLabel(private val isEdit: Boolean) {
    @Composable
    fun RowScope.Content() {
        Text(if (isEdit) "Salva modifica" else "Salva prenotazione")
    }
}
