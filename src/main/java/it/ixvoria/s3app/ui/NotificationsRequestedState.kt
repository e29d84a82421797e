package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlin.jvm.functions.Function0

/**
 * Initial-value factory: each call returns a new state starting at false.
 */
internal object NotificationsRequestedState : Function0<MutableState<Boolean>> {
    override fun invoke() = mutableStateOf(false)
}
