package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf

/**
 * Stateless object: repeated invoke calls yield independent states, each initially empty.
 */
internal object TicketsScreenSelectedClientInit : Function0<androidx.compose.runtime.MutableState<String>> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
