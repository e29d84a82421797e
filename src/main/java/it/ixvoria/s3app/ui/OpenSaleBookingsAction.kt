/*
 * Adapts the room-booking navigation callback into a callable action object.
 */
package it.ixvoria.s3app.ui

internal class OpenSaleBookingsAction(
    private val onOpenSaleBookings: () -> Unit
) : () -> Unit by {
    onOpenSaleBookings()
}
