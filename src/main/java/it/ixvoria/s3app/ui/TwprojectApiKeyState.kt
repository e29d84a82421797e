/*
 * Each call creates a new, independent state holding an empty string; callers must keep the result
 * to share it.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object TwprojectApiKeyState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
