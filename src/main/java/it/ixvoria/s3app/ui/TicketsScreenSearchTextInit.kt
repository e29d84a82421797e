package it.ixvoria.s3app.ui

import androidx.compose.runtime.mutableStateOf

/**
 * Singleton initializer; every invoke builds a separate state, so holders never share.
 */
internal object TicketsScreenSearchTextInit : Function0<androidx.compose.runtime.MutableState<String>> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
