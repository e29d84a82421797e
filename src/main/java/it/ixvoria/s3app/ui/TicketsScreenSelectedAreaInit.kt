/*
 * Supplies a selected-area state: each invoke() creates a new Compose MutableState starting as
 * empty string.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TicketsScreenSelectedAreaInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
