/*
 * Factory callback that creates a new Compose integer state, zero, on each call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EstimatedHoursInitializer : () -> MutableState<Int> {
    override operator fun invoke(): MutableState<Int> = mutableStateOf(0)
}
