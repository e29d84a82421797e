/*
 * Groups a nullable sale booking with the selected date and room.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.SaleBooking
import java.time.LocalDate

internal data class SaleBookingEditorTarget(
    val booking: SaleBooking?,
    val selectedDate: LocalDate,
    val selectedRoom: String,
)
