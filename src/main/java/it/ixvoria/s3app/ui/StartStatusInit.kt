/*
 * Creates a new Compose MutableState whose initial value is the string "all" on each call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object StartStatusInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("all")
}
