/*
 * A function object that stores a new cap in the shared draft and leaves every other field as it
 * was.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SetCap(
    private val draft: MutableState<ClientDraft>,
) : (String) -> Unit {
    override fun invoke(cap: String) {
        draft.value = draft.value.copy(cap = cap)
    }
}
