package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class SaleBookingEditorEndChangeAction(
    private val endState: MutableState<String>
) : (String) -> Unit {
    /**
     * Input like "10:305" is cut to "10:30"; its content is not validated.
     */
    override fun invoke(value: String) {
        // Keep at most five characters (HH:mm)
        endState.value = value.take(5)
    }
}
