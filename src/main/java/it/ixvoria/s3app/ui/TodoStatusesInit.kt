/*
 * Creates a new Compose MutableState seeded with the fixed status string "9,12" on each
 * invocation.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object TodoStatusesInit : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("9,12")
}
