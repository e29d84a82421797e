/*
 * Creates a new offer status filter state that starts at "active", unlike the other filter states,
 * which start empty.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelectedOfferStatusInit : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> {
        return mutableStateOf("active")
    }
}
