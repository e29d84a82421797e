/*
 * Supplies a fresh Compose state holding an empty message string each time it is invoked.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object MessageStateFactory : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")

}
