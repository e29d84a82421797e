/*
 * Holds one room booking request: room code, date, start and end times, note and participants.
 */
package it.ixvoria.s3app.data

data class SaleBookingPayload(
    val codSala: String,
    val dataPrenotazione: String,
    val oraInizio: String,
    val oraFine: String,
    val note: String,
    val partecipanti: List<String>
)
