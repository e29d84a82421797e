/*
 * Each call yields a new Compose state that starts as false.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object NotificationsRequestedState : () -> MutableState<Boolean> {
    override fun invoke() = mutableStateOf(false)
}
