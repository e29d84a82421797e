package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf

/**
 * New state per invocation, starting at an empty string every time.
 */
internal object TicketsScreenSelectedStatusInit : Function0<androidx.compose.runtime.MutableState<String>> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
