/*
 * Supplies a selected-status state: each invoke() builds a new Compose MutableState whose value
 * starts empty.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TicketsScreenSelectedStatusInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
