/*
 * Creates a new Compose MutableState holding an empty string on every invocation.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedResourceInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
