/*
 * Carries the five text fields of one visit as an immutable data class.
 */
package it.ixvoria.s3app.data

data class VisitPayload(
    val dataVisita: String,
    val commerciale: String,
    val azienda: String,
    val personaInc: String,
    val note: String

)
