/*
 * Supplies a search-text state: each invoke() creates a new Compose MutableState holding an empty
 * string.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TicketsScreenSearchTextInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
