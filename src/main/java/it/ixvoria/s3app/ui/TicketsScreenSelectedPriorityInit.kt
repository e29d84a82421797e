package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf

/**
 * A fresh MutableState per call; changes to one never reach another.
 */
internal object TicketsScreenSelectedPriorityInit : Function0<androidx.compose.runtime.MutableState<String>> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
