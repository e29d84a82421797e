package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf

/**
 * Each invoke returns a new state starting empty, not a shared instance.
 */
internal object TicketsScreenSelectedAreaInit : Function0<androidx.compose.runtime.MutableState<String>> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
