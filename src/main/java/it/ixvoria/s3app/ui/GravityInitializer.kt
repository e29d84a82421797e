/*
 * Factory callback that creates a new Compose string state preset to 02_GRAVITY_MEDIUM each call.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object GravityInitializer : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("02_GRAVITY_MEDIUM")
}
