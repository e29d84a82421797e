/*
 * Supplies a fresh flag state for the missing Twproject API key, starting false.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val ShowMissingTwprojectApiKeyState: () -> MutableState<Boolean> = { mutableStateOf(value = false) }
