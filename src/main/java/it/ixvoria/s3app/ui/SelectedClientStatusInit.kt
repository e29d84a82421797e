/*
 * Supplies a new client status filter state, empty by default, on every call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedClientStatusInit : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
