/*
 * Supplies a selected-client state: each invoke() creates a separate Compose MutableState
 * initialised to an empty string.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TicketsScreenSelectedClientInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
