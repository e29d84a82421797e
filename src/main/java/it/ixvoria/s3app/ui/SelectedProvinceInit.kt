/*
 * Creates a new province filter state that starts empty; each call returns a separate state
 * object.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedProvinceInit : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
