/*
 * Copies each string it receives straight into the shared selected-area state, replacing whatever
 * value was there.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class AreaFilterUpdater(
    private val selectedArea: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        selectedArea.value = it
    }
}
