/*
 * Forwards the captured payload to the save callback together with the booking's id, or null when
 * the booking is null.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.SaleBooking
import it.ixvoria.s3app.data.SaleBookingPayload

internal class SaleBookingEditorSaveAction(
    private val onSave: (Int?, SaleBookingPayload) -> Unit,
    private val booking: SaleBooking?,
    private val payload: SaleBookingPayload
) : () -> Unit {
    override fun invoke() {
        onSave(booking?.id, payload)
    }
}
