/*
 * Hands the booking captured at construction to the delete callback when invoked.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.SaleBooking

internal class SaleBookingEditorDeleteAction(
    private val onDelete: (SaleBooking) -> Unit,
    private val booking: SaleBooking
) : () -> Unit {
    override fun invoke() {
        onDelete(booking)
    }
}
