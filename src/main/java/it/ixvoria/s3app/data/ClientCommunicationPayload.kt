/*
 * Carries nine text fields describing a client communication in an immutable data class.
 */
package it.ixvoria.s3app.data

data class ClientCommunicationPayload(
    val azienda: String,
    val data: String,
    val oggetto: String,
    val persRif: String,
    val redatt: String,
    val tipInv: String,
    val tipoCom: String,
    val causale: String,
    val note: String
)
