package it.ixvoria.s3app.data

/** Campi del modulo richiesta. */
data class RequestPayload(
    val idNome: String,
    val tpo: String,
    val stato: String,
    val oggetto: String,
    val scad: String,
    val oraScad: String,
    val codCar: String,
    val grpCod: String,
    val ggAnt: String,
    val mailSal: String,
    val mailSca: String,
    val note: String,
)
