/*
 * Factory callback that creates a new Compose string state, empty, on each call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ProjectQueryInitializer : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
