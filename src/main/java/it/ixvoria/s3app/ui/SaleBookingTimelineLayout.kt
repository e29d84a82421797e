/*
 * Holds a booking with its minute span and its lane among laneCount lanes.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.SaleBooking

data class SaleBookingTimelineLayout(
    val booking: SaleBooking,
    val startMinute: Int,
    val endMinute: Int,
    val lane: Int,
    val laneCount: Int
)
