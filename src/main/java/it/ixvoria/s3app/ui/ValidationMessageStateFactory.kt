/*
 * Supplies fresh Compose state for a validation message that starts as null, the same value the
 * change handler writes to clear it.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ValidationMessageStateFactory : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)

}
