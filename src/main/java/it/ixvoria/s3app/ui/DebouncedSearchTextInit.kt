/*
 * Supplies a new MutableState for the debounced search text, starting empty on every call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DebouncedSearchTextInit : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("")
}
